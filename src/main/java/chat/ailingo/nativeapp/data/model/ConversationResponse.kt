/*
 * Reply to a conversation turn, filled in by Gson from JSON. Every field has a default, so any key
 * missing from the payload keeps its default.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ConversationResponse(
    val text: String? = null,
    val pinyin: String? = null,
    val english: String? = null,
    @SerializedName("correction_needed") val correctionNeeded: Boolean = false,
    @SerializedName("student_corrected") val studentCorrected: String? = null,
    @SerializedName("student_corrected_pinyin") val studentCorrectedPinyin: String? = null,
    val response: String? = null,
    @SerializedName("response_pinyin") val responsePinyin: String? = null,
    @SerializedName("response_english") val responseEnglish: String? = null,
    val feedback: String? = null,
    @SerializedName("suggested_responses") val suggestedResponses: List<Map<String, String>>? = null,
    @SerializedName("tts_audio") val ttsAudio: String? = null,
    @SerializedName("session_id") val sessionId: String? = null,
)
