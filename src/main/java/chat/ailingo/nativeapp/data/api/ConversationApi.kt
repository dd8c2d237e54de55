/*
 * Declares the Retrofit calls for chat and speech: text, voice and topic-based talk turns,
 * transcription, text-to-speech, saved session management, grammar checks, translation and the
 * guided intro. sendText, sendVoice and talkSend all return ConversationResponse, so one reply
 * handler can serve all three input routes. Each call returns a Response, leaving status checks to
 * the caller.
 */
package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.data.model.ConversationRequest
import chat.ailingo.nativeapp.data.model.ConversationResponse
import chat.ailingo.nativeapp.data.model.ConversationSession
import chat.ailingo.nativeapp.data.model.GrammarCheckRequest
import chat.ailingo.nativeapp.data.model.GrammarCheckResponse
import chat.ailingo.nativeapp.data.model.GuidedIntroRequest
import chat.ailingo.nativeapp.data.model.GuidedIntroResponse
import chat.ailingo.nativeapp.data.model.GuidedIntroStatusResponse
import chat.ailingo.nativeapp.data.model.SessionMessagesResponse
import chat.ailingo.nativeapp.data.model.SessionTitleUpdate
import chat.ailingo.nativeapp.data.model.StatusMessage
import chat.ailingo.nativeapp.data.model.TTSRequest
import chat.ailingo.nativeapp.data.model.TTSResponse
import chat.ailingo.nativeapp.data.model.TalkSendRequest
import chat.ailingo.nativeapp.data.model.TalkTopicsResponse
import chat.ailingo.nativeapp.data.model.TranscribeResponse
import chat.ailingo.nativeapp.data.model.TranslateRequest
import chat.ailingo.nativeapp.data.model.TranslateResponse
import chat.ailingo.nativeapp.data.model.VoiceRequest
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ConversationApi {
    @POST("api/v1/conversation")
    suspend fun sendText(@Body request: ConversationRequest): Response<ConversationResponse>

    /**
     * Takes the same VoiceRequest as transcribe, but returns a full conversation reply instead of
     * only the transcript.
     */
    @POST("api/v1/voice")
    suspend fun sendVoice(@Body request: VoiceRequest): Response<ConversationResponse>

    // Transcribes the voice request and returns only the transcript.
    @POST("api/v1/voice/transcribe")
    suspend fun transcribe(@Body request: VoiceRequest): Response<TranscribeResponse>

    // Whisper speech-to-text for the given audio body.
    @POST("api/whisper")
    suspend fun whisper(
        @Body audio: RequestBody,
        @Query("language") language: String = "zh",
    ): Response<TranscribeResponse>

    @POST("api/v1/tts")
    suspend fun tts(@Body request: TTSRequest): Response<TTSResponse>

    /**
     * limit defaults to 50 when a Kotlin caller omits it, and Retrofit sends it as a query
     * parameter either way.
     */
    @GET("api/v1/conversation/sessions")
    suspend fun getSessions(@Query("limit") limit: Int = 50): Response<List<ConversationSession>>

    /**
     * Returns the whole message history of one session in a single call; the id is URL-encoded
     * into the path.
     */
    @GET("api/v1/conversation/sessions/{sessionId}")
    suspend fun getSessionMessages(@Path("sessionId") sessionId: String): Response<SessionMessagesResponse>

    @DELETE("api/v1/conversation/sessions/{sessionId}")
    suspend fun deleteSession(@Path("sessionId") sessionId: String): Response<StatusMessage>

    /**
     * A PUT that takes the session id from the path and the new title from the JSON body, so both
     * must be supplied.
     */
    @PUT("api/v1/conversation/sessions/{sessionId}/title")
    suspend fun updateSessionTitle(
        @Path("sessionId") sessionId: String,
        @Body request: SessionTitleUpdate
    ): Response<StatusMessage>

    @POST("api/v1/talk/send")
    suspend fun talkSend(@Body request: TalkSendRequest): Response<ConversationResponse>

    @GET("api/v1/talk/topics")
    suspend fun getTopics(): Response<TalkTopicsResponse>

    /**
     * Grammar check and translation are standalone request-response calls with their own models,
     * separate from the conversation turns above.
     */
    @POST("api/v1/grammar-check")
    suspend fun grammarCheck(@Body request: GrammarCheckRequest): Response<GrammarCheckResponse>

    @POST("api/v1/translate")
    suspend fun translate(@Body request: TranslateRequest): Response<TranslateResponse>

    /**
     * The three guided-intro calls share one path prefix: the status call is a GET, and of the two
     * POSTs only guidedIntro sends a request body.
     */
    @GET("api/v1/conversation/guided-intro-status")
    suspend fun guidedIntroStatus(): Response<GuidedIntroStatusResponse>

    @POST("api/v1/conversation/guided-intro")
    suspend fun guidedIntro(@Body request: GuidedIntroRequest): Response<GuidedIntroResponse>

    @POST("api/v1/conversation/guided-intro-skip")
    suspend fun guidedIntroSkip(): Response<StatusMessage>

    // Resets the active conversation.
    @POST("api/v1/conversation/reset")
    suspend fun reset(): Response<StatusMessage>
}
