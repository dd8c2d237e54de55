/*
 * Supplies the quiz-mode index state, which starts at 0 so that the quiz begins at its first item.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object QuizModeCurrentIndexInitializer : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
