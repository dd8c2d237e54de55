/*
 * Reveals one more stroke and drives its draw-in progress from 0 to 1 over about speedMs in twenty
 * timed steps, writing to state holders the caller owns.
 */
package chat.ailingo.nativeapp.ui.screens.writing

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

/**
 * Animate a single stroke's progressive draw-in.
 */
private suspend fun animateNextStroke(
    speedMs: Long,
    visibleStrokes: MutableIntState,
    animProgress: MutableFloatState,
) {
    val nextStroke = visibleStrokes.intValue + 1
    visibleStrokes.intValue = nextStroke
    animProgress.floatValue = 0f
    // Integer division sets each pause: speedMs 500 gives 25 ms per step, and speedMs below 20
    // gives no pause at all.
    val steps = 20
    for (i in 1..steps) {
        animProgress.floatValue = i.toFloat() / steps
        delay(speedMs / steps)
    }
    animProgress.floatValue = 1f
}
