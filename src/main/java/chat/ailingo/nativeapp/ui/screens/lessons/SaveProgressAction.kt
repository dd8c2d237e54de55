/*
 * Packages, as a no-argument callback, a launched save that marks the "phrases" section fully
 * complete.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveProgressAction(
    private val scope: CoroutineScope,
    private val viewModel: LessonDetailViewModel,
    private val total: Int,
) : () -> Unit {
    override fun invoke() {
        // Every index from 0 to total minus 1 is passed; total 3 gives [0, 1, 2].
        scope.launch { viewModel.saveProgressSync(total, total, "phrases", (0 until total).toList(), true) }
    }
}
