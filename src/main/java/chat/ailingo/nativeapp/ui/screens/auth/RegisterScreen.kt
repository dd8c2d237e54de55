/*
 * Sign-up screen backed by RegisterViewModel's uiState. Until needsVerification is set, it shows
 * name, e-mail and password fields with an error line and a sign-up button. After that it swaps
 * the form for the registration message and a resend-verification button. A successful register
 * call moves to onboarding with the back stack cleared, and the bottom link pops back toward
 * log-in.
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory

@Composable
fun RegisterScreen(navController: NavHostController) {
    // ViewModelFactory builds the view model, and viewModel() keeps one instance for this screen
    // across recompositions.
    val viewModel: RegisterViewModel = viewModel(factory = ViewModelFactory())
    val state = viewModel.uiState
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Create your account", fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        // Once registration asks for verification, the form is gone and only this message, the
        // resend button and the back link remain.
        if (state.needsVerification) {
            Text("📧", fontSize = 40.sp)
            Spacer(Modifier.height(8.dp))
            Text(state.registeredMessage, textAlign = TextAlign.Center)
            Spacer(Modifier.height(16.dp))
            // Disabled while resendLoading is true; resendMessage appears below once set.
            Button(onClick = viewModel::resendVerification, enabled = !state.resendLoading) {
                Text("Resend verification email")
            }
            state.resendMessage?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = MaterialTheme.colorScheme.primary)
            }
        } else {
            OutlinedTextField(
                value = state.displayName,
                onValueChange = viewModel::onDisplayNameChanged,
                label = { Text("Name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(12.dp))
            // The same e-mail and password fields as log-in, bound to this view model's state.
            EmailAndPasswordFields(
                state.email, viewModel::onEmailChanged, state.password, viewModel::onPasswordChanged,
                state.passwordVisible, viewModel::togglePasswordVisibility,
            )
            state.error?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = MaterialTheme.colorScheme.error)
            }
            Spacer(Modifier.height(20.dp))
            // popUpTo(0) with inclusive removes every entry, so Back from onboarding cannot return
            // to sign-up or log-in. The button is disabled while isLoading is true.
            Button(
                onClick = {
                    // A new account has not done onboarding yet.
                    viewModel.register(onSuccess = {
                        navController.navigate("onboarding") { popUpTo(0) { inclusive = true } }
                    }, context = context)
                },
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth().height(48.dp),
            ) {
                // The spinner replaces the label during the request.
                if (state.isLoading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text("Sign up")
            }
        }
        Spacer(Modifier.height(12.dp))
        // Pops this screen off the stack, returning to the entry below it, which is log-in when
        // sign-up was opened from there.
        TextButton(onClick = { navController.popBackStack() }) {
            Text("Back to log in")
        }
    }
}
