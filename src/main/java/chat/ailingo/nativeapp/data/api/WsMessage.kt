package chat.ailingo.nativeapp.data.api

/** Messages exchanged over the WebSocket. */
sealed class WsMessage {
    data class Connected(val clientId: String) : WsMessage()
    data class SessionCreated(val sessionId: String) : WsMessage()
    data class StreamToken(val token: String) : WsMessage()
    /**
     * Every field defaults to null, and correctionNeeded to false, so a VoiceResult can be built
     * from any subset of fields. Readers must handle each field being absent.
     */
    data class VoiceResult(
        // The student's transcribed utterance.
        val text: String? = null,
        // Pinyin for the transcription.
        val pinyin: String? = null,
        // English translation of the transcription.
        val english: String? = null,
        // Whether the tutor flagged a correction for the student's last utterance.
        val correctionNeeded: Boolean = false,
        // The student's corrected sentence.
        val studentCorrected: String? = null,
        // Pinyin for the student's corrected sentence.
        val studentCorrectedPinyin: String? = null,
        // Tutor's reply.
        val response: String? = null,
        // Pinyin for the tutor's reply.
        val responsePinyin: String? = null,
        // English meaning of the tutor's reply.
        val responseEnglish: String? = null,
        // Feedback on the student's utterance.
        val feedback: String? = null,
        // Suggested replies for the next turn.
        val suggestedResponses: List<String>? = null,
        // Audio of the tutor's reply.
        val ttsAudio: String? = null,
        val sessionId: String? = null,
    ) : WsMessage()
    /**
     * These carry no data, so each is one shared instance, and a `when` can match them by value or
     * by `is` alike.
     */
    object ResetDone : WsMessage()
    object SettingsUpdated : WsMessage()
    object Pong : WsMessage()
    data class Transcription(val text: String) : WsMessage()
    data class Error(val detail: String) : WsMessage()
    /** WebSocket opened (true) or closed (false). */
    data class ConnectionEvent(val open: Boolean) : WsMessage()
}
