package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Front-side state accessors for the premium flip card.
private fun isFrontShown(showFront: MutableState<Boolean>) = showFront.value
private fun setFrontShown(showFront: MutableState<Boolean>, value: Boolean) { showFront.value = value }

// Rotates the card edge-on, swaps the visible side, then rotates it back.
private fun triggerFlip(
    scope: CoroutineScope,
    rotation: Animatable<Float, AnimationVector1D>,
    showFront: MutableState<Boolean>
) {
    scope.launch {
        val front = isFrontShown(showFront)
        rotation.animateTo(90f, tween(durationMillis = 350, easing = EaseInOutCubic))
        // Swapped at 90 degrees, while the card is edge-on, so the side change never shows
        // mid-turn.
        setFrontShown(showFront, !front)
        // Turns back to 0 rather than on to 180, so the new side is not mirrored; a full flip
        // takes 700 ms.
        rotation.animateTo(0f, tween(durationMillis = 350, easing = EaseInOutCubic))
    }
}
