/*
 * Holds the sign-up screen's state and runs registration. Field edits replace an immutable
 * RegisterUiState with a copy. register reads the installer and device id synchronously, calls the
 * repository on the IO dispatcher, then updates state on the main dispatcher. A successful call
 * ends in one of three outcomes: verification is needed, a token is saved, or a fallback login is
 * tried. resendVerification uses its own loading and message fields, separate from registration.
 */
package chat.ailingo.nativeapp.ui.screens.auth

import android.content.Context
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterViewModel(
    private val authRepository: AuthRepository,
    private val tokenManager: TokenManager,
) : ViewModel() {

    /**
     * Compose-observable state that only this class replaces, always with a whole copy.
     */
    var uiState by mutableStateOf(RegisterUiState())
        private set

    /**
     * Each field edit also clears any shown error, so a stale failure disappears once the user
     * types.
     */
    fun onDisplayNameChanged(name: String) { uiState = uiState.copy(displayName = name, error = null) }
    fun onEmailChanged(email: String) { uiState = uiState.copy(email = email, error = null) }
    fun onPasswordChanged(password: String) { uiState = uiState.copy(password = password, error = null) }
    fun togglePasswordVisibility() { uiState = uiState.copy(passwordVisible = !uiState.passwordVisible) }

    /**
     * The context is used only before the coroutine starts, so the coroutine does not capture it.
     */
    fun register(onSuccess: () -> Unit, context: Context) {
        uiState = uiState.copy(isLoading = true, error = null)
        // Any failed installer lookup counts as not installed from the Play Store instead of
        // stopping registration.
        val isPlayStore = try {
            val installer = context.packageManager.getInstallerPackageName(context.packageName)
            installer == "com.android.vending"
        } catch (_: Exception) { false }
        // A missing or unreadable id is sent as an empty string.
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, "android_id") ?: ""
        } catch (_: Exception) { "" }
        viewModelScope.launch(Dispatchers.IO) {
            // Email and display name are trimmed, but the password is sent exactly as typed.
            val result = authRepository.register(uiState.email.trim(), uiState.password, uiState.displayName.trim(), isPlayStore = isPlayStore, androidId = androidId)
            withContext(Dispatchers.Main) {
                if (result.isSuccess) {
                    val resp = result.getOrNull()
                    // A "verify" status is checked first, so it wins even if a token is also
                    // present, and the user is not signed in.
                    if (resp?.status == "verify") {
                        uiState = uiState.copy(isLoading = false, needsVerification = true, registeredMessage = resp.message ?: "We sent a verification link. Check your inbox (and spam).")
                    } else if (resp?.accessToken != null) {
                        // A missing id or email is stored as an empty string, and the plan and
                        // flag arguments are fixed literals.
                        tokenManager.saveAuthData(resp.accessToken ?: "", resp.userId ?: "", resp.email ?: "", "free", false, displayName = uiState.displayName.trim())
                        uiState = uiState.copy(isLoading = false, success = true)
                    } else {
                        // No token returned: try signing in with the entered credentials
                        val loginResult = authRepository.login(uiState.email.trim(), uiState.password)
                        withContext(Dispatchers.Main) {
                            // A failed fallback login is not shown as an error; it is treated as
                            // needing email verification.
                            uiState = if (loginResult.isSuccess) uiState.copy(isLoading = false, success = true)
                            else uiState.copy(isLoading = false, needsVerification = true, registeredMessage = resp?.message ?: "Account created! Check your email to verify.")
                        }
                    }
                } else {
                    // The exception message is used when present, otherwise a generic text.
                    uiState = uiState.copy(isLoading = false, error = result.exceptionOrNull()?.message ?: "Registration failed")
                }
                // Success is set only by the token branch or a successful fallback login, so
                // onSuccess fires only after the session has been saved.
                if (uiState.success) onSuccess()
            }
        }
    }

    fun resendVerification() {
        // The previous resend message is cleared so only this request's outcome is shown;
        // isLoading and error are left untouched.
        uiState = uiState.copy(resendLoading = true, resendMessage = null)
        viewModelScope.launch(Dispatchers.IO) {
            val result = authRepository.resendVerification()
            withContext(Dispatchers.Main) {
                uiState = if (result.isSuccess) uiState.copy(resendLoading = false, resendMessage = result.getOrNull()?.message ?: "Verification email sent")
                          else uiState.copy(resendLoading = false, resendMessage = result.exceptionOrNull()?.message ?: "Failed to send")
            }
        }
    }
}
