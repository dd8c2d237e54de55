/*
 * Log-in screen with e-mail and password fields, error and resend-verification messages, a log-in
 * button and a Google button, all driven by LoginViewModel's uiState, which is read on every
 * recomposition. Password login hands both navigation callbacks to viewModel.login. The Google
 * path first gets a token from requestIdToken on a coroutine, then passes it to
 * viewModel.googleLogin. Failures on that path go to the view model as the screen error.
 * EmailAndPasswordFields is shared with the sign-up screen.
 */
package chat.ailingo.nativeapp.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(
    onNavigateToRegister: () -> Unit,
    onNavigateToDashboard: () -> Unit,
    onNavigateToOnboarding: () -> Unit,
) {
    // ViewModelFactory builds the view model, and viewModel() keeps one instance for this screen
    // across recompositions.
    val viewModel: LoginViewModel = viewModel(factory = ViewModelFactory())
    val state = viewModel.uiState
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("AILingo.chat", fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text("Log in to continue learning", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(24.dp))
        EmailAndPasswordFields(
            state.email, viewModel::onEmailChanged, state.password, viewModel::onPasswordChanged,
            state.passwordVisible, viewModel::togglePasswordVisibility,
        )
        // The resend link below appears only when the error text contains "verif", in any letter
        // case.
        state.error?.let { error ->
            Spacer(Modifier.height(12.dp))
            Text(error, color = MaterialTheme.colorScheme.error)
            // An unverified e-mail can ask for a new verification link.
            if (error.contains("verif", ignoreCase = true)) {
                // Disabled while resendLoading is true, so it cannot be tapped again until that
                // request finishes.
                TextButton(onClick = viewModel::resendVerification, enabled = !state.resendLoading) {
                    Text("Resend verification email")
                }
            }
        }
        state.resendMessage?.let {
            Text(it, color = MaterialTheme.colorScheme.primary)
        }
        Spacer(Modifier.height(20.dp))
        // login receives both routes; the view model chooses which callback to call, dashboard or
        // onboarding.
        Button(
            onClick = { viewModel.login(onNavigateToDashboard, onNavigateToOnboarding) },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) {
            // While isLoading is true, the spinner replaces the label and the button is disabled.
            if (state.isLoading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            else Text("Log in")
        }
        Spacer(Modifier.height(12.dp))
        // Launched in rememberCoroutineScope, so the request is cancelled if the screen leaves
        // composition.
        OutlinedButton(
            onClick = {
                scope.launch {
                    try {
                        // requestIdToken throws when the server gives no client ID. Otherwise it
                        // returns the typed e-mail trimmed, or its fixed device account when the
                        // field is blank.
                        val idToken = GoogleSignInStandIn.requestIdToken(state.email)
                        viewModel.googleLogin(idToken, onNavigateToDashboard, onNavigateToOnboarding, context)
                    } catch (e: Exception) {
                        // Any failure, including a missing client ID, becomes the screen error; a
                        // null message is replaced by a generic text.
                        viewModel.setError(e.message ?: "Google sign-in failed")
                    }
                }
            },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) {
            Text("Continue with Google")
        }
        Spacer(Modifier.height(12.dp))
        TextButton(onClick = onNavigateToRegister) {
            Text("Don't have an account? Sign up")
        }
    }
}

/** The e-mail and password fields of log-in and sign-up; the eye icon shows or hides the password. */
@Composable
internal fun EmailAndPasswordFields(
    email: String,
    onEmailChanged: (String) -> Unit,
    password: String,
    onPasswordChanged: (String) -> Unit,
    passwordVisible: Boolean,
    onTogglePasswordVisibility: () -> Unit,
) {
    // Both fields are controlled: they show only what the caller passes and report edits through
    // the callbacks, so the state lives in the caller's view model.
    OutlinedTextField(
        value = email,
        onValueChange = onEmailChanged,
        label = { Text("Email") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(12.dp))
    // The password is masked unless passwordVisible is true. The eye icon flips it through
    // onTogglePasswordVisibility and shows the opposite action: while visible, it is VisibilityOff
    // labelled "Hide password".
    OutlinedTextField(
        value = password,
        onValueChange = onPasswordChanged,
        label = { Text("Password") },
        singleLine = true,
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = {
            IconButton(onClick = onTogglePasswordVisibility) {
                Icon(
                    if (passwordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                    contentDescription = if (passwordVisible) "Hide password" else "Show password",
                )
            }
        },
        modifier = Modifier.fillMaxWidth(),
    )
}
