/*
 * Mutable state of one firework rocket: position, vertical speed, target height and flags.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

data class FireworkRocket(
    var x: Float,
    var y: Float,
    var vy: Float,
    var targetY: Float,
    var active: Boolean = true,
    var exploded: Boolean = false,
)
