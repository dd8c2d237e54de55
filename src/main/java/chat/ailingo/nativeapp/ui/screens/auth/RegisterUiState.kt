/*
 * Immutable registration form state: it has the login fields plus a display name and outcome
 * fields. The defaults give an empty, idle form with success and needsVerification both false.
 */
package chat.ailingo.nativeapp.ui.screens.auth

data class RegisterUiState(
    val displayName: String = "",
    val email: String = "",
    val password: String = "",
    val passwordVisible: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val needsVerification: Boolean = false,
    val registeredMessage: String = "",
    val resendLoading: Boolean = false,
    val resendMessage: String? = null
)
