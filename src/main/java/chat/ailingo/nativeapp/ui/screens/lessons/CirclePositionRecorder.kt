/*
 * Stores a laid-out lesson circle's window-space center and half-width in a shared map keyed by
 * lesson id, so connectors can be drawn between circles.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow
import chat.ailingo.nativeapp.data.model.LessonSummary

internal class CirclePositionRecorder(
    private val circlePositions: SnapshotStateMap<String, CirclePosition>,
    private val lesson: LessonSummary,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        val pos = coords.positionInWindow()
        val sz = coords.size
        // Example: x 100 with width 48 gives center 124 and radius 24; lessons with a null id
        // share one fallback key and overwrite each other.
        circlePositions[lesson.id ?: ""] = CirclePosition(
            pos.x + sz.width / 2f,
            pos.y + sz.height / 2f,
            sz.width / 2f,
            false,
        )
    }
}
