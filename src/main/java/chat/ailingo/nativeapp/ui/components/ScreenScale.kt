package chat.ailingo.nativeapp.ui.components

/**
 * Multipliers of 1 leave sizes unchanged; flags mark narrow or folding screens.
 */
data class ScreenScale(
    val spacing: Float = 1f,    // 间距缩放
    val font: Float = 1f,       // 字体缩放
    val padding: Float = 1f,    // 内边距缩放
    val isCompact: Boolean = false,  // 是否窄屏
    val isFold: Boolean = false      // 是否折叠屏
)
