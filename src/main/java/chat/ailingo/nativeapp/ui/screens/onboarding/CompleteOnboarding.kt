/*
 * Finishes onboarding by sending the chosen level and goal to the auth repository, then moving to
 * the main dispatcher to reset a preference flag and invoke the completion callback.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import android.content.Context

import androidx.compose.runtime.MutableState

import chat.ailingo.nativeapp.ServiceLocator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CompleteOnboarding(private val selectedLevel: MutableState<String>, private val selectedGoal: MutableState<String>,
                                 private val context: Context, private val onComplete: () -> Unit) {
suspend fun CoroutineScope.execute() {
    try {
        ServiceLocator.authRepository.onboardingDone(selectedLevel.value, selectedGoal.value)
    } catch (e: Exception) {
        // Onboarding completes locally even if the server call fails
    }
    // This runs whether or not the repository call threw an Exception, so the local steps and
    // onComplete still happen after a failed request.
    withContext(Dispatchers.Main) { with(CompleteOnboardingMain(context, onComplete)) { execute() } }
}
}
