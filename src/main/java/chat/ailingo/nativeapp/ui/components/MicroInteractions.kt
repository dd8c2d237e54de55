package chat.ailingo.nativeapp.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale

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
        .then(Modifier)
}
