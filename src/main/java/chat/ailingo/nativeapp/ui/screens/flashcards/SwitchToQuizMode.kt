/*
 * Sets the mode to "quiz", then has the view model load the quiz data.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableState

internal class SwitchToQuizMode(
    private val viewModel: FlashcardsViewModel,
    private val mode: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        mode.value = "quiz"
        viewModel.loadQuiz()
    }
}
