/*
 * Packages, as a no-argument callback, one coroutine that marks both the test and quiz sections
 * fully complete.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveQuizAndTestProgressAction(
    private val scope: CoroutineScope,
    private val viewModel: LessonDetailViewModel,
    private val total: Int,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Both saves run inside one coroutine, so quiz is saved only after the test save call
            // returns.
            viewModel.saveProgressSync(total, total, "test", (0 until total).toList(), true)
            viewModel.saveProgressSync(total, total, "quiz", (0 until total).toList(), true)
        }
    }
}
