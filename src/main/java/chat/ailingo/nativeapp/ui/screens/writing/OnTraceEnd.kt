/*
 * Grades a finished trace against the current stroke's median and then either advances to the next
 * stroke or gives feedback. Traces of five or fewer points, or made after the last stroke, are
 * ignored. A score of at least 70 moves to the next stroke; a lower score clears the trace, and in
 * mode 2 it also raises the hint level.
 */
package chat.ailingo.nativeapp.ui.screens.writing

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import chat.ailingo.nativeapp.data.local.CharacterInfo

internal fun onTraceEnd(
    info: CharacterInfo,
    scope: PointerInputScope,
    traceStrokeIdx: MutableIntState,
    tracePoints: MutableState<List<Offset>>,
    traceScore: MutableState<Int?>,
    traceMessage: MutableState<String>,
    hintLevel: MutableIntState,
    totalHints: MutableIntState,
    mode: MutableIntState
): () -> Unit = {
    if (traceStrokeIdx.intValue < info.strokeMedians.size && tracePoints.value.size > 5) {
        val median = info.strokeMedians[traceStrokeIdx.intValue]
        // Medians use a 1024-unit grid, so a 512 px wide canvas gives a scale of 0.5.
        val scale = scope.size.width / 1024f
        // The y axis is flipped: at scale 0.5, point (100, 900) becomes (50, height − 450).
        val medianCanvas = median.map { point -> Offset(point[0] * scale, scope.size.height - point[1] * scale) }
        val score = scoreStroke(tracePoints.value, medianCanvas)
        traceScore.value = score
        if (score >= 70) {
            traceMessage.value = when { score >= 90 -> "Perfect!"; score >= 80 -> "Great!"; else -> "Good enough!" }
            traceStrokeIdx.intValue++
            tracePoints.value = emptyList()
            hintLevel.intValue = 0
            // On the last stroke, a summary with the hint count replaces the praise.
            if (traceStrokeIdx.intValue >= info.strokePaths.size)
                traceMessage.value = "Character complete! ${if (totalHints.intValue == 0) "No hints!" else "${totalHints.intValue} hints used"}"
        } else {
            if (mode.intValue == 2) {
                // The hint level caps at 3, but totalHints still counts every failed trace.
                hintLevel.intValue = (hintLevel.intValue + 1).coerceAtMost(3)
                totalHints.intValue++
                traceMessage.value = when {
                    score < 30 -> "Not close enough — hint ${hintLevel.intValue}/3"
                    score < 50 -> "Follow the path more — hint ${hintLevel.intValue}/3"
                    else -> "Almost! Try again — hint ${hintLevel.intValue}/3"
                }
            } else {
                traceMessage.value = when {
                    score < 30 -> "Start closer to the dot and follow the path"
                    score < 50 -> "Too far off — follow the green line"
                    else -> "Close! Almost there"
                }
            }
            tracePoints.value = emptyList()
        }
    }
}
