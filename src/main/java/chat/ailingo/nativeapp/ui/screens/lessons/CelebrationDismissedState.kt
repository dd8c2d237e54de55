/*
 * Each call returns a new Compose state holder that starts as false.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CelebrationDismissedState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
