/*
 * Supplies a graphics-layer block that reads two animations each time the layer is drawn, fading
 * the text and shifting it vertically.
 */
package chat.ailingo.nativeapp.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class FullScreenAchievementGraphicsLayer(
    private val textAlpha: Animatable<Float, AnimationVector1D>,
    private val textOffset: Animatable<Float, AnimationVector1D>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = textAlpha.value
        // Offset is in pixels, and a positive value moves the text down.
        graphicsLayer.translationY = textOffset.value
    }
}
