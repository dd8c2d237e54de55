/*
 * Session summary parsed by Gson, with the count and timestamps mapped from snake_case keys.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ConversationSession(
    val id: String? = null,
    val title: String? = null,
    val topic: String? = null,
    val mode: String? = null,
    @SerializedName("message_count") val messageCount: Int = 0,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
