/*
 * Draws the connector between two lesson circles on a 40dp full-width canvas. The circle centers
 * come from the shared position map in window coordinates. The canvas records its own window
 * origin on layout, and ConnectionPathDrawer subtracts that origin so it can draw in local space.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import chat.ailingo.nativeapp.data.model.LessonSummary

@Composable
internal fun ConnectionCanvasItem(
    circlePositions: SnapshotStateMap<String, CirclePosition>,
    prevLesson: LessonSummary,
    lesson: LessonSummary,
    bothDone: Boolean,
    c: Color,
    prevState: NodeState,
    state: NodeState,
    dashAnim: State<Float>,
) {
        // Either entry may be absent until that circle has been laid out; in that case the drawer
        // draws nothing.
        val prevPos = circlePositions[prevLesson.id]
        val thisPos = circlePositions[lesson.id]

        // window-absolute origin of the canvas (updated on layout)
        val canvasWindowX = remember { mutableFloatStateOf(0f) }
        val canvasWindowY = remember { mutableFloatStateOf(0f) }

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .onGloballyPositioned(
                    remember { CanvasOriginUpdater(canvasWindowX, canvasWindowY) },
                ),
            onDraw = remember(prevPos, thisPos, bothDone, c, prevState, state, dashAnim) {
                ConnectionPathDrawer(
                    prevPos, thisPos, bothDone, c, prevState, state, dashAnim,
                    canvasWindowX, canvasWindowY,
                )
            },
        )
}
