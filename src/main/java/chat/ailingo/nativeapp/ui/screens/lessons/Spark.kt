/*
 * Mutable particle holding position, velocity, size and remaining life out of maxLife, with a
 * fixed color.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.ui.graphics.Color

data class Spark(
    var x: Float, var y: Float,
    var vx: Float, var vy: Float,
    var life: Float,
    val maxLife: Float,
    val color: Color,
    var size: Float,
)
