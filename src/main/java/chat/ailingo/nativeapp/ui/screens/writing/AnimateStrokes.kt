/*
 * Replays every stroke of a character in order, each with its own twenty-step draw-in, then clears
 * the animating flag. visibleStrokes counts the strokes shown and animProgress the drawn fraction
 * of the newest one; the function only ever clears isAnimating and never sets it.
 */
package chat.ailingo.nativeapp.ui.screens.writing

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.local.CharacterInfo
import kotlinx.coroutines.delay

/**
 * Animate through all strokes in order: 1 → 2 → 3 → ... → all visible.
 * Each stroke gets its own progressive draw-in animation.
 */
private suspend fun animateStrokes(
    info: CharacterInfo,
    speedMs: Long,
    visibleStrokes: MutableIntState,
    animProgress: MutableFloatState,
    isAnimating: MutableState<Boolean>,
) {
    val totalStrokes = info.strokePaths.size
    // With no stroke paths the range 1..0 is empty, so only isAnimating is cleared.
    for (strokeNum in 1..totalStrokes) {
        visibleStrokes.intValue = strokeNum
        animProgress.floatValue = 0f
        val steps = 20
        for (i in 1..steps) {
            animProgress.floatValue = i.toFloat() / steps
            delay(speedMs / steps)
        }
        animProgress.floatValue = 1f
        // Gap of a third of speedMs between strokes, e.g. 300 ms gives a 100 ms pause.
        delay(speedMs / 3)
    }
    // Reached only if the coroutine is not cancelled during a delay; a cancelled run leaves
    // isAnimating true.
    isAnimating.value = false
}
