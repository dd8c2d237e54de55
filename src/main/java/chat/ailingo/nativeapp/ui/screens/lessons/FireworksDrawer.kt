/*
 * Draws one fireworks frame from shared state and writes the canvas size back into that state.
 * Active rockets are drawn as a two-layer dot, and every spark fades as its life runs out. The
 * rocket and spark lists are only read here.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class FireworksDrawer(
    private val screenW: MutableFloatState,
    private val screenH: MutableFloatState,
    private val rockets: MutableState<List<FireworkRocket>>,
    private val sparks: MutableState<List<Spark>>
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // The size is stored only when the width is positive, so a zero-size layout pass cannot
        // overwrite a known screen size.
        if (canvas.size.width > 0) {
            screenW.floatValue = canvas.size.width
            screenH.floatValue = canvas.size.height
        }

        for (rocket in rockets.value.filter { it.active }) {
            canvas.drawCircle(
                color = Color(0xFFFFD700).copy(alpha = 0.8f),
                radius = 5f,
                center = Offset(rocket.x, rocket.y)
            )
            canvas.drawCircle(
                color = Color.White.copy(alpha = 0.6f),
                radius = 3f,
                center = Offset(rocket.x, rocket.y)
            )
        }

        for (spark in sparks.value) {
            // Alpha is remaining life over max life, clamped to 0..1. For example, life 30 of
            // maxLife 60 draws at 0.5, and negative life draws invisible.
            val alpha = (spark.life / spark.maxLife).coerceIn(0f, 1f)
            canvas.drawCircle(
                color = spark.color.copy(alpha = alpha),
                radius = spark.size,
                center = Offset(spark.x, spark.y)
            )
            // Only sparks larger than 3 get a white core, drawn at 30% of their radius and half
            // their alpha.
            if (spark.size > 3f) {
                canvas.drawCircle(
                    color = Color.White.copy(alpha = alpha * 0.5f),
                    radius = spark.size * 0.3f,
                    center = Offset(spark.x, spark.y)
                )
            }
        }
    }
}
