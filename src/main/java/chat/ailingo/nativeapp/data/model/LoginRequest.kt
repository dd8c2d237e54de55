/*
 * Email and password body that AuthRepository.login sends to the server.
 */
package chat.ailingo.nativeapp.data.model

data class LoginRequest(
    val email: String,
    val password: String,
)
