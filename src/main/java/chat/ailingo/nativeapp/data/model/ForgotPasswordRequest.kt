/*
 * Request body carrying only the email for a forgotten-password call.
 */
package chat.ailingo.nativeapp.data.model

data class ForgotPasswordRequest(
    val email: String,
)
