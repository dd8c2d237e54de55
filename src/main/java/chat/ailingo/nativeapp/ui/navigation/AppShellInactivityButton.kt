/*
 * Shows the inactivity prompt's Continue button, which touches ActivityTracker and then hides the
 * prompt.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import chat.ailingo.nativeapp.ui.util.ActivityTracker

@Composable
internal fun AppShellInactivityButton(showInactivity: MutableState<Boolean>) {
    // Remembered with no keys, so the lambda keeps the showInactivity passed on first composition.
    val dismiss = remember {
        {
            ActivityTracker.touch()
            showInactivity.value = false
        }
    }
    Button(
        onClick = dismiss,
        content = inactivityButtonLabel(),
    )
}
