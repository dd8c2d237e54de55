package chat.ailingo.nativeapp.ui.screens.lessons

/**
 * Private top-level class, so only code in this file can use it.
 */
private data class CirclePosition(
    val centerX: Float,
    val centerY: Float,
    val radius: Float,
    val isLeft: Boolean,
)
