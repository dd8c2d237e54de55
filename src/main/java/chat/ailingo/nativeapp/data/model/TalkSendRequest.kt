/*
 * Holds one user message and its talk settings for Gson serialization.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Omitted arguments default to casual, beginner and 0.80 speech speed.
 */
data class TalkSendRequest(
    val text: String,
    val scenario: String = "casual",
    val difficulty: String = "beginner",
    @SerializedName("topic_name") val topicName: String? = null,
    val history: List<Map<String, String>>? = null,
    @SerializedName("tts_speed") val ttsSpeed: Float = 0.80f,
)
