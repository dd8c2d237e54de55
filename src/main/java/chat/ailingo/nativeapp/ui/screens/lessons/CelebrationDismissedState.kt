package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlin.jvm.functions.Function0

/**
 * The object holds no state; each call returns a new state that starts false.
 */
private object CelebrationDismissedState : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
