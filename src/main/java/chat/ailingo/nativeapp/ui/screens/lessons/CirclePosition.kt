package chat.ailingo.nativeapp.ui.screens.lessons

/**
 * Centre and radius of a lesson circle in window coordinates, keyed by lesson id.
 */
internal data class CirclePosition(
    val centerX: Float,
    val centerY: Float,
    val radius: Float,
    val isLeft: Boolean,
)
