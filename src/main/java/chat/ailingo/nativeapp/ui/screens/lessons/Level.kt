package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.ui.graphics.Color

// ── Level data ──────────────────────────────────────────────────────────────

internal data class Level(
    val name: String,
    val emoji: String,
    val color: Color,
    val bg: Color,
    val range: IntRange,
)
