/*
 * Wraps a CompletableDeferred as a callback; invoking it completes the deferred and resumes any
 * awaiting coroutine.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import kotlinx.coroutines.CompletableDeferred

internal class PlayTtsDoneCallback(private val done: CompletableDeferred<Unit>) : () -> Unit {
    override fun invoke() {
        done.complete(Unit)
    }
}
