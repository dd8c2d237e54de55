/*
 * Draws one connector line between two circle centers and picks its style from the completion and
 * lock state. The window-space centers are shifted by the canvas origin states before drawing.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal class ConnectionPathDrawer(
    private val prevPos: CirclePosition?,
    private val thisPos: CirclePosition?,
    private val bothDone: Boolean,
    private val c: Color,
    private val prevState: NodeState,
    private val state: NodeState,
    private val dashAnim: State<Float>,
    private val canvasWindowX: MutableFloatState,
    private val canvasWindowY: MutableFloatState,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // Both positions are needed; if one is missing, that circle has not been laid out yet, so
        // nothing is drawn.
        if (prevPos == null || thisPos == null) return
        // Converts window coordinates to canvas coordinates: a center at y 500 with the canvas
        // origin at y 520 gives -20, which is above the canvas top.
        val fx = prevPos.centerX - canvasWindowX.floatValue
        val fy = prevPos.centerY - canvasWindowY.floatValue
        val tx = thisPos.centerX - canvasWindowX.floatValue
        val ty = thisPos.centerY - canvasWindowY.floatValue

        val path = Path().apply {
            moveTo(fx, fy)
            lineTo(tx, ty)
        }

        // For a completed pair, a wide translucent stroke is drawn first and a thin full-color
        // stroke goes on top of it, giving a glow.
        if (bothDone) {
            canvas.drawPath(
                path = path,
                color = c.copy(alpha = 0.15f),
                style = Stroke(width = 8f, cap = StrokeCap.Round),
            )
            canvas.drawPath(
                path = path,
                color = c,
                style = Stroke(width = 2.5f, cap = StrokeCap.Round),
            )
        } else if (prevState == NodeState.LOCKED || state == NodeState.LOCKED) {
            // If either end is locked, the line is a faded 8-on, 8-off dash whose phase comes from
            // dashAnim, so an animating value shifts the dashes.
            canvas.drawPath(
                path = path,
                color = c.copy(alpha = 0.4f),
                style = Stroke(
                    width = 2f,
                    cap = StrokeCap.Round,
                    pathEffect = PathEffect.dashPathEffect(
                        floatArrayOf(8f, 8f),
                        dashAnim.value,
                    ),
                ),
            )
        } else {
            // When neither end is locked but the pair is not both done, this is the same thin
            // stroke as the completed case, without the glow.
            canvas.drawPath(
                path = path,
                color = c,
                style = Stroke(width = 2.5f, cap = StrokeCap.Round),
            )
        }
    }
}
