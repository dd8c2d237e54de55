/*
 * Records the window position of a laid-out node into two shared float states, so drawing code can
 * convert window coordinates into that node's local space.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow

class CanvasOriginUpdater(
    private val canvasWindowX: MutableFloatState,
    private val canvasWindowY: MutableFloatState,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        val windowPos = coords.positionInWindow()
        canvasWindowX.floatValue = windowPos.x
        canvasWindowY.floatValue = windowPos.y
    }
}
