/*
 * Supplies a graphics-layer block that rotates content by one state value and scales both axes
 * equally by the other.
 */
package chat.ailingo.nativeapp.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class SpinningRevealGraphicsLayer(
    private val rotation: State<Float>,
    private val scale: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Rotation is in degrees, clockwise around the layer's transform origin.
        graphicsLayer.rotationZ = rotation.value
        graphicsLayer.scaleX = scale.value
        graphicsLayer.scaleY = scale.value
    }
}
