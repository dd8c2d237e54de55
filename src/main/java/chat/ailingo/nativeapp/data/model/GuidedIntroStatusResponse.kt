/*
 * Holds the guided intro status: whether it was completed, the conversation session count, and
 * whether to show it.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class GuidedIntroStatusResponse(
    @SerializedName("guided_intro_completed") val guidedIntroCompleted: Boolean,
    @SerializedName("conversation_session_count") val conversationSessionCount: Int,
    @SerializedName("should_show") val shouldShow: Boolean
)
