package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.BuildConfig
import chat.ailingo.nativeapp.data.local.TokenManager
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit (Gson) for every API interface. Each request carries "Authorization: Bearer <token>"
 * when TokenManager holds a token; a daily-limit answer (HTTP 429) fills [upgradePrompt].
 */
object ApiClient {
    /** Server base URL, ending in '/': the "ailingo.baseUrl" system property when set, else BuildConfig.BASE_URL. */
    var baseUrl: String = System.getProperty("ailingo.baseUrl") ?: BuildConfig.BASE_URL
        set(value) {
            field = value
            retrofit = buildRetrofit(value)
        }

    /** Source of the Bearer token; set by ServiceLocator.init. */
    var tokenManager: TokenManager? = null

    /** The server's daily-limit message; empty while no limit was hit. */
    val upgradePrompt = MutableStateFlow("")

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = tokenManager?.tokenSync()
            val request = if (token.isNullOrEmpty()) chain.request()
            else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            val response = chain.proceed(request)
            if (response.code == 429) {
                upgradePrompt.value = detailOf(response.peekBody(65536).string())
                    ?: "Daily limit reached. Upgrade your plan to continue."
            }
            response
        }
        .build()

    private var retrofit = buildRetrofit(baseUrl)

    private fun buildRetrofit(url: String): Retrofit = Retrofit.Builder()
        .baseUrl(url)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /** The "detail" text of a JSON error body, or null. */
    fun detailOf(body: String?): String? = try {
        val detail = JsonParser.parseString(body ?: "").asJsonObject.get("detail")
        if (detail != null && detail.isJsonPrimitive) detail.asString else null
    } catch (_: Exception) { null }

    val authApi: AuthApi get() = retrofit.create(AuthApi::class.java)
    val coreApi: CoreApi get() = retrofit.create(CoreApi::class.java)
    val lessonsApi: LessonsApi get() = retrofit.create(LessonsApi::class.java)
    val flashcardsApi: FlashcardsApi get() = retrofit.create(FlashcardsApi::class.java)
    val conversationApi: ConversationApi get() = retrofit.create(ConversationApi::class.java)
    val chunksApi: ChunksApi get() = retrofit.create(ChunksApi::class.java)
    val adminApi: AdminApi get() = retrofit.create(AdminApi::class.java)
    val chineseNameApi: ChineseNameApi get() = retrofit.create(ChineseNameApi::class.java)
    val pinyinApi: PinyinApi get() = retrofit.create(PinyinApi::class.java)
    val speakTestApi: SpeakTestApi get() = retrofit.create(SpeakTestApi::class.java)
    val toneAssessmentApi: ToneAssessmentApi get() = retrofit.create(ToneAssessmentApi::class.java)
}
