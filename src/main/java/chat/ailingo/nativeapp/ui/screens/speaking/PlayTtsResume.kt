/*
 * Callback that resumes a suspended coroutine with Unit, skipping the resume once its continuation
 * is cancelled or already resumed.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import kotlinx.coroutines.CancellableContinuation

internal class PlayTtsResume(
    private val cont: CancellableContinuation<Unit>,
) : () -> Unit {
    override fun invoke() {
        if (cont.isActive) cont.resume(Unit, PlayTtsIgnoreError)
    }
}
