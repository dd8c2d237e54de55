/*
 * Request body that carries the user's reply for one guided intro step.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class GuidedIntroRequest(
    val step: Int,
    @SerializedName("user_message") val userMessage: String
)
