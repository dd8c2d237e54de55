/*
 * Disposal result for a DisposableEffect that detaches the given lifecycle observer when Compose
 * disposes the effect, so it stops receiving events.
 */
package chat.ailingo.nativeapp.ui.screens.plans

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PlansScreenOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
