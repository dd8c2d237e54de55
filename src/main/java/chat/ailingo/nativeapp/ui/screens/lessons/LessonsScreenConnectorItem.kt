/*
 * Draws the line linking two lesson circles inside a full-width, 40dp-tall canvas. Circle centres
 * are read from a shared map of window coordinates keyed by lesson id. The canvas subtracts its
 * own window position from them, so the segment may reach beyond its own bounds. When the previous
 * lesson is complete and this one is complete or active, the segment is drawn solid with a glow.
 * Otherwise it is a faint dashed line whose phase follows dashAnim.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.dp
import chat.ailingo.nativeapp.data.model.LessonSummary

// ═══════════════════════════════════════════════════════════════════════════════
// CONNECTOR ITEM  (animates via Canvas)
// ═══════════════════════════════════════════════════════════════════════════════

@Composable
internal fun LessonsScreenConnectorItem(
    circlePositions: SnapshotStateMap<String, CirclePosition>,
    prevLesson: LessonSummary,
    thisLesson: LessonSummary,
    prevComplete: Boolean,
    thisComplete: Boolean,
    thisActive: Boolean,
    dashAnim: State<Float>,
) {
        // Either lookup is null until that circle has been recorded in the map, and the draw block
        // then draws nothing.
        val prevPos = circlePositions[prevLesson.id]
        val thisPos = circlePositions[thisLesson.id]
        // The colour comes from the later lesson's order, so a segment leading into a lesson takes
        // that lesson's level colour.
        val connColor = getLevel(thisLesson.order).color

        // Track Canvas's own position within the window so we can subtract it
        // from the circles' window coordinates and get Canvas-local offsets.
        val canvasWindowY = remember { mutableFloatStateOf(0f) }
        val canvasWindowX = remember { mutableFloatStateOf(0f) }

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .onGloballyPositioned { coords ->
                    val windowPos = coords.positionInWindow()
                    // These float states are written during layout and read in the draw block, so
                    // a change of position redraws the line with the new offset.
                    canvasWindowX.floatValue = windowPos.x
                    canvasWindowY.floatValue = windowPos.y
                },
        ) {
            if (prevPos != null && thisPos != null) {
                // For example, a circle centre at window (200, 900) with the canvas at window (0,
                // 880) becomes local (200, 20), which is 20 px below the canvas top.
                val fromX = prevPos.centerX - canvasWindowX.floatValue
                val fromY = prevPos.centerY - canvasWindowY.floatValue
                val toX   = thisPos.centerX - canvasWindowX.floatValue
                val toY   = thisPos.centerY - canvasWindowY.floatValue

                val path = Path().apply {
                    moveTo(fromX, fromY)
                    lineTo(toX, toY)
                }

                when {
                    // ── Completed segment: solid + glow ───────────────
                    prevComplete && (thisComplete || thisActive) -> {
                        // The wide translucent stroke is drawn first, so the narrow full-colour
                        // stroke drawn next sits on top of it as the core line.
                        drawPath(
                            path  = path,
                            color = connColor.copy(alpha = 0.15f),
                            style = Stroke(width = 8f, cap = StrokeCap.Round),
                        )
                        drawPath(
                            path  = path,
                            color = connColor,
                            style = Stroke(width = 2.5f, cap = StrokeCap.Round),
                        )
                    }
                    // ── Future segment: animated dashes ───────────────
                    else -> {
                        // The state is read inside the draw lambda, so each animation tick redraws
                        // the line without recomposing the item.
                        val phase = dashAnim.value
                        drawPath(
                            path  = path,
                            color = connColor.copy(alpha = 0.4f),
                            style = Stroke(
                                width      = 2f,
                                cap        = StrokeCap.Round,
                                pathEffect = PathEffect.dashPathEffect(
                                    intervals = floatArrayOf(8f, 8f),
                                    phase     = phase,
                                ),
                            ),
                        )
                    }
                }
            }
        }
}
