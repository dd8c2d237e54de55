/*
 * Immutable login form state whose defaults describe an empty, idle form; an update means building
 * a new instance, for example with copy().
 */
package chat.ailingo.nativeapp.ui.screens.auth

data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val passwordVisible: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val resendLoading: Boolean = false,
    val resendMessage: String? = null
)
