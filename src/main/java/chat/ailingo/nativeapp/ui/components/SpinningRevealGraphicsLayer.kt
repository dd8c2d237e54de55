package chat.ailingo.nativeapp.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class SpinningRevealGraphicsLayer(
    private val rotationDelegate: State<Float>,
    private val scaleDelegate: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: androidx.compose.ui.graphics.GraphicsLayerScope) {
        graphicsLayer.rotationZ = rotationDelegate.value
        // The same value drives both axes, so the image grows uniformly while it rotates.
        graphicsLayer.scaleX = scaleDelegate.value
        graphicsLayer.scaleY = scaleDelegate.value
    }
}
