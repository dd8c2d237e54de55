package chat.ailingo.nativeapp.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Provides a tactile feedback effect for interactive elements.
 */
fun Modifier.pressEffect(): Modifier = composed {
    // composed gives each element using this modifier its own interaction source and animation
    // state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Targets 97% size while pressed. Damping 0.5 lets the return to 1f overshoot slightly before
    // settling.
    val pressScale by animateFloatAsState(
        targetValue = if (isPressed) 0.97f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 500f),
        label = "press_scale"
    )
    this.scale(pressScale)
        // Watches touches in the initial pass without consuming them, so the element's own click
        // still gets them, and reports each press and its end to the interaction source.
        .then(Modifier.pointerInput(interactionSource) {
            awaitEachGesture {
                val press = PressInteraction.Press(awaitFirstDown(false, PointerEventPass.Initial).position)
                interactionSource.tryEmit(press)
                val up = waitForUpOrCancellation(PointerEventPass.Initial)
                interactionSource.tryEmit(if (up != null) PressInteraction.Release(press) else PressInteraction.Cancel(press))
            }
        })
}
