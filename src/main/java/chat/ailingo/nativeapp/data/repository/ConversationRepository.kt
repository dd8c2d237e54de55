/*
 * Wraps each conversation endpoint call in a Result, so callers get success or failure without
 * exceptions escaping. Every method sends one request through conversationApi and turns a
 * non-successful status into an exception inside runCatching. When the body is empty, each method
 * either supplies a fallback or throws. The class keeps no state between calls; only tts also
 * reads saved voice and speed settings before it builds its request.
 */
package chat.ailingo.nativeapp.data.repository

import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.api.ConversationApi
import chat.ailingo.nativeapp.data.model.ConversationRequest
import chat.ailingo.nativeapp.data.model.ConversationResponse
import chat.ailingo.nativeapp.data.model.ConversationSession
import chat.ailingo.nativeapp.data.model.SessionMessagesResponse
import chat.ailingo.nativeapp.data.model.StatusMessage
import chat.ailingo.nativeapp.data.model.TTSRequest
import chat.ailingo.nativeapp.data.model.TTSResponse
import chat.ailingo.nativeapp.data.model.TalkSendRequest
import chat.ailingo.nativeapp.data.model.TalkTopic
import chat.ailingo.nativeapp.data.model.TalkTopicsResponse
import chat.ailingo.nativeapp.data.model.TranscribeResponse
import chat.ailingo.nativeapp.data.model.VoiceRequest
import kotlinx.coroutines.flow.first

class ConversationRepository(
    private val conversationApi: ConversationApi
) {
    /**
     * Sends a VoiceRequest with a fixed "casual" scenario and "beginner" difficulty, and without
     * passing a session id; only the audio and the language vary, and the language defaults to
     * "zh".
     */
    suspend fun transcribe(audio: String, language: String = "zh"): Result<TranscribeResponse> =
        runCatching {
            val response = conversationApi.transcribe(
                VoiceRequest(audio = audio, scenario = "casual", difficulty = "beginner", language = language)
            )
            // The error body text becomes the exception message; if there is no error body, the
            // message is null, so callers should not rely on it being set.
            if (!response.isSuccessful) {
                throw Exception(response.errorBody()?.string())
            }
            // A successful response with an empty body is still reported as a failure.
            response.body() ?: throw Exception("Failed")
        }

    suspend fun sendText(
        text: String,
        scenario: String,
        difficulty: String,
        sessionId: String,
        topicName: String? = null,
        mode: String = "learning"
    ): Result<ConversationResponse> = runCatching {
        val response = conversationApi.sendText(
            ConversationRequest(
                text = text,
                scenario = scenario,
                difficulty = difficulty,
                sessionId = sessionId,
                topicName = topicName,
                mode = mode
            )
        )
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string())
        }
        response.body() ?: throw Exception("Failed")
    }

    suspend fun sendVoice(
        audio: String,
        scenario: String,
        difficulty: String,
        sessionId: String,
        mode: String = "learning"
    ): Result<ConversationResponse> = runCatching {
        val response = conversationApi.sendVoice(
            VoiceRequest(
                audio = audio,
                scenario = scenario,
                difficulty = difficulty,
                sessionId = sessionId,
                mode = mode
            )
        )
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string())
        }
        response.body() ?: throw Exception("Failed")
    }

    /**
     * Discards the error body and reports a plain "Failed"; an empty successful body is treated as
     * status "ok".
     */
    suspend fun reset(): Result<StatusMessage> = runCatching {
        val response = conversationApi.reset()
        if (!response.isSuccessful) {
            throw Exception("Failed")
        }
        response.body() ?: StatusMessage(status = "ok")
    }

    suspend fun tts(
        text: String,
        speed: Float = 1.0f,
        voiceName: String? = null
    ): Result<TTSResponse> = runCatching {
        val tokenManager = ServiceLocator.tokenManager
        // first() waits for the flow's first value; if reading the setting throws, it falls back
        // to null, so a failing store does not block speech.
        val storedVoice = try {
            tokenManager.ttsVoice.first()
        } catch (e: Exception) {
            null
        }
        val storedSpeed = try {
            tokenManager.voiceSpeed.first()
        } catch (e: Exception) {
            null
        }
        // Saved settings are used only when no voice is passed explicitly
        val effectiveVoice = voiceName ?: storedVoice ?: "zh-CN-XiaoxiaoNeural"
        // For example, tts("hi", speed = 1.2f) with a stored speed of 0.9 sends 0.9, because no
        // voice was passed, while tts("hi", 1.2f, "voiceX") sends 1.2 with voiceX; the argument
        // speed is used when there is no stored speed.
        val effectiveSpeed = if (voiceName == null && storedSpeed != null) storedSpeed else speed
        val response = conversationApi.tts(TTSRequest(text = text, speed = effectiveSpeed, voiceName = effectiveVoice))
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string())
        }
        // An empty body yields a TTSResponse with null audio instead of a failure, so callers must
        // check audio themselves.
        response.body() ?: TTSResponse(audio = null)
    }

    suspend fun getTopics(): Result<List<TalkTopic>> = runCatching {
        val response = conversationApi.getTopics()
        if (!response.isSuccessful) {
            throw Exception("Failed")
        }
        // A missing body or a missing topics list gives an empty list, which looks the same as a
        // server that has no topics.
        response.body()?.topics ?: emptyList()
    }

    /**
     * Carries the conversation history in the request rather than a session id; ttsSpeed defaults
     * to 0.8 and is not read from the stored voice speed that tts uses.
     */
    suspend fun talkSend(
        text: String,
        scenario: String,
        difficulty: String,
        topicName: String? = null,
        history: List<Map<String, String>>? = null,
        ttsSpeed: Float = 0.8f
    ): Result<ConversationResponse> = runCatching {
        val response = conversationApi.talkSend(
            TalkSendRequest(
                text = text,
                scenario = scenario,
                difficulty = difficulty,
                topicName = topicName,
                history = history,
                ttsSpeed = ttsSpeed
            )
        )
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string())
        }
        response.body() ?: throw Exception("No response")
    }

    /**
     * The limit is passed straight to the API; an empty successful body becomes an empty list.
     */
    suspend fun getSessions(limit: Int = 50): Result<List<ConversationSession>> = runCatching {
        val response = conversationApi.getSessions(limit)
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string())
        }
        response.body() ?: emptyList()
    }

    suspend fun getSessionMessages(sessionId: String): Result<SessionMessagesResponse> = runCatching {
        val response = conversationApi.getSessionMessages(sessionId)
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string())
        }
        // An empty body returns a response holding only the requested session id, with its other
        // fields at their defaults.
        response.body() ?: SessionMessagesResponse(sessionId = sessionId)
    }

    suspend fun deleteSession(sessionId: String): Result<StatusMessage> = runCatching {
        val response = conversationApi.deleteSession(sessionId)
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string())
        }
        // As with reset, a success with no body is reported as status "ok".
        response.body() ?: StatusMessage(status = "ok")
    }
}
