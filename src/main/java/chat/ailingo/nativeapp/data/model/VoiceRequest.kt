/*
 * Builds the body of a voice request; audio is the only field without a default.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * sessionId is the only nullable field, and three properties are renamed to tts_speed, topic_name
 * and session_id in JSON.
 */
data class VoiceRequest(
    val audio: String,
    val scenario: String = "casual",
    val difficulty: String = "beginner",
    @SerializedName("tts_speed") val ttsSpeed: Float = 1.0f,
    @SerializedName("topic_name") val topicName: String = "",
    val language: String = "zh",
    val target: String = "",
    @SerializedName("session_id") val sessionId: String? = null,
    val mode: String = "learning"
)
