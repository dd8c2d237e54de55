/*
 * Packages, as a no-argument callback, a launched save that marks the "quiz" section fully
 * complete.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveQuizProgressAction(
    private val scope: CoroutineScope,
    private val viewModel: LessonDetailViewModel,
    private val total: Int,
) : () -> Unit {
    override fun invoke() {
        // Current and total both equal total, and indices 0 until total, so total 4 records [0, 1,
        // 2, 3].
        scope.launch { viewModel.saveProgressSync(total, total, "quiz", (0 until total).toList(), true) }
    }
}
