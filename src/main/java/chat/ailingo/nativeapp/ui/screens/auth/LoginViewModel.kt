/*
 * Drives the login screen by holding one Compose-observed LoginUiState, which field edits, email
 * login, Google sign-in and verification resend each replace through copy. Network calls run on
 * the IO dispatcher and switch to Main before writing state or calling navigation callbacks. After
 * a successful login, routeAfterLogin loads the profile, merges the intros it lists, and picks
 * either the onboarding or the dashboard callback. Failures appear as text in error or
 * resendMessage.
 */
package chat.ailingo.nativeapp.ui.screens.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.components.intro.IntroManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel(
    private val authRepository: AuthRepository,
    private val tokenManager: TokenManager
) : ViewModel() {

    /**
     * Only this class can assign it, and each change swaps in a whole new copy, which is what
     * makes Compose recompose the screen.
     */
    var uiState by mutableStateOf(LoginUiState())
        private set

    fun onEmailChanged(email: String) {
        // Clearing error on every edit removes a stale message as soon as the user starts typing
        // again.
        uiState = uiState.copy(email = email, error = null)
    }

    fun onPasswordChanged(password: String) {
        uiState = uiState.copy(password = password, error = null)
    }

    fun togglePasswordVisibility() {
        uiState = uiState.copy(passwordVisible = !uiState.passwordVisible)
    }

    /**
     * Log in and route based on onboarding status:
     * - If onboarding not done → onboarding
     * - Otherwise → dashboard
     */
    fun login(onDashboard: () -> Unit, onOnboarding: () -> Unit) {
        uiState = uiState.copy(isLoading = true, error = null)

        viewModelScope.launch(Dispatchers.IO) {
            val result = authRepository.login(uiState.email.trim(), uiState.password)
            withContext(Dispatchers.Main) {
                result.onSuccess { envelope ->
                    // Check email verification; a missing body counts as verified
                    val verified = envelope?.emailVerified ?: true
                    if (!verified) {
                        uiState = uiState.copy(
                            isLoading = false,
                            error = "Email not verified. Check your inbox (and spam) or request a new verification link."
                        )
                        // Leaves only the withContext block, which skips routing, so the user
                        // stays on the login screen and sees the message.
                        return@withContext
                    }
                    uiState = uiState.copy(isLoading = false)
                    routeAfterLogin(onDashboard, onOnboarding)
                }.onFailure { e ->
                    uiState = uiState.copy(isLoading = false, error = e.message ?: "Login failed")
                }
            }
        }
    }

    /** Resend verification email from within the login screen */
    fun resendVerification() {
        uiState = uiState.copy(resendLoading = true, resendMessage = null)
        viewModelScope.launch(Dispatchers.IO) {
            val result = authRepository.resendVerification()
            withContext(Dispatchers.Main) {
                result.onSuccess { resp ->
                    uiState = uiState.copy(resendLoading = false, resendMessage = resp?.message ?: "Verification email sent")
                }.onFailure { e ->
                    uiState = uiState.copy(resendLoading = false, resendMessage = e.message ?: "Failed to send")
                }
            }
        }
    }

    /** Set error state and stop loading */
    fun setError(msg: String) {
        // Also clears isLoading, so a caller that reports its own failure stops the spinner too.
        uiState = uiState.copy(isLoading = false, error = msg)
    }

    /**
     * Google Sign-In: send the ID token to backend.
     * Routes to dashboard/onboarding after success.
     */
    fun googleLogin(idToken: String, onDashboard: () -> Unit, onOnboarding: () -> Unit, context: android.content.Context) {
        uiState = uiState.copy(isLoading = true, error = null)
        // Computed on the calling thread before launch. It is true only when the installer package
        // equals the Play Store package, and any exception counts as false.
        val isPlayStore = try {
            val installer = context.packageManager.getInstallerPackageName(context.packageName)
            installer == "com.android.vending"
        } catch (_: Exception) { false }
        val deviceId = try {
            // A null result or a failed lookup both fall back to an empty string.
            android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID) ?: ""
        } catch (_: Exception) { "" }
        viewModelScope.launch(Dispatchers.IO) {
            val result = authRepository.googleLogin(idToken, isPlayStore = isPlayStore, deviceId = deviceId)
            withContext(Dispatchers.Main) {
                result.onSuccess {
                    uiState = uiState.copy(isLoading = false)
                    routeAfterLogin(onDashboard, onOnboarding)
                }.onFailure { e ->
                    uiState = uiState.copy(isLoading = false, error = e.message ?: "Google sign-in failed")
                }
            }
        }
    }

    private fun routeAfterLogin(onDashboard: () -> Unit, onOnboarding: () -> Unit) {
        // Any exception from me() or the intro sync is swallowed, so the dashboard path still
        // runs.
        viewModelScope.launch(Dispatchers.IO) {
            // Any failure while checking onboarding falls back to the dashboard
            try {
                val meResult = authRepository.me()
                // The intros this user has already seen on other devices are merged locally.
                meResult.getOrNull()?.let { IntroManager.syncFromServer(it.introsSeen) }
                // Onboarding is chosen only when the call succeeded and onboardingDone is exactly
                // false. For example, a null profile or a null field gives null == false, which is
                // false, so the user goes to the dashboard.
                val needsOnboarding = meResult.isSuccess && meResult.getOrNull()?.onboardingDone == false
                if (needsOnboarding) {
                    withContext(Dispatchers.Main) { onOnboarding() }
                    // Returning here stops onDashboard from also running, so exactly one callback
                    // fires.
                    return@launch
                }
            } catch (_: Exception) {
            }

            withContext(Dispatchers.Main) {
                onDashboard()
            }
        }
    }
}
