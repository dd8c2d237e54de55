/*
 * Packs the inactivity dismissal, touching ActivityTracker and then setting showInactivity to
 * false, into a function object.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.runtime.MutableState

import chat.ailingo.nativeapp.ui.util.ActivityTracker

private class AppShellInactivityTouch(private val showInactivity: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        ActivityTracker.touch()
        showInactivity.value = false
    }
}
