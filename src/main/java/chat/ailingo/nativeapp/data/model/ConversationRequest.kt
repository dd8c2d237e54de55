/*
 * Request body for one conversation turn, serialized by Gson with snake_case keys for the
 * multiword fields.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ConversationRequest(
    val text: String,
    val scenario: String = "casual",
    val difficulty: String = "beginner",
    @SerializedName("tts_speed") val ttsSpeed: Float = 1.0f,
    @SerializedName("topic_name") val topicName: String? = null,
    @SerializedName("session_id") val sessionId: String? = null,
    val mode: String = "normal",
)
