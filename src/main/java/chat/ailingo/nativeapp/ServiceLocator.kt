/*
 * Builds the data-layer objects that the rest of the app reads from this object. init creates one
 * TokenManager from the application context and hands it to ApiClient, whose interceptor reads the
 * Bearer token from it on each request. It then builds each repository around the matching Api
 * interface that ApiClient currently exposes. Every property is lateinit, so init must run before
 * any of them is read, and MainActivity calls it first in onCreate.
 */
package chat.ailingo.nativeapp

import android.content.Context
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.api.SpeakTestApi
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.data.repository.ChunksRepository
import chat.ailingo.nativeapp.data.repository.ConversationRepository
import chat.ailingo.nativeapp.data.repository.CoreRepository
import chat.ailingo.nativeapp.data.repository.FlashcardsRepository
import chat.ailingo.nativeapp.data.repository.LessonsRepository

/**
 * Holds the data layer. init(context) builds it for the context's application, on ApiClient's
 * current baseUrl; each later call (a new Context, a new baseUrl) builds it again.
 */
object ServiceLocator {
    /**
     * Reading any of these before init throws UninitializedPropertyAccessException; the private
     * setters keep all writes inside init.
     */
    lateinit var tokenManager: TokenManager
        private set
    lateinit var authRepository: AuthRepository
        private set
    lateinit var coreRepository: CoreRepository
        private set
    lateinit var lessonsRepository: LessonsRepository
        private set
    lateinit var conversationRepository: ConversationRepository
        private set
    lateinit var flashcardsRepository: FlashcardsRepository
        private set
    lateinit var chunksRepository: ChunksRepository
        private set
    lateinit var speakTestApi: SpeakTestApi
        private set

    fun init(context: Context) {
        tokenManager = TokenManager(context.applicationContext)
        // From here on, every request sent through ApiClient asks this TokenManager for its token.
        ApiClient.tokenManager = tokenManager
        authRepository = AuthRepository(ApiClient.authApi, tokenManager)
        coreRepository = CoreRepository(ApiClient.coreApi)
        lessonsRepository = LessonsRepository(ApiClient.lessonsApi)
        conversationRepository = ConversationRepository(ApiClient.conversationApi)
        flashcardsRepository = FlashcardsRepository(ApiClient.flashcardsApi)
        chunksRepository = ChunksRepository(ApiClient.chunksApi)
        // The speak-test interface is held as it is, with no repository around it.
        speakTestApi = ApiClient.speakTestApi
    }
}
