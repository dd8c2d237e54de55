/*
 * Reset body holding a token and a password, sent as "new_password".
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ResetPasswordRequest(
    val token: String,
    @SerializedName("new_password") val newPassword: String,
)
