/*
 * Messages for a single conversation session; both the session id and the message list may be
 * null.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SessionMessagesResponse(
    @SerializedName("session_id") val sessionId: String? = null,
    val messages: List<ConversationMessage>? = null
)
