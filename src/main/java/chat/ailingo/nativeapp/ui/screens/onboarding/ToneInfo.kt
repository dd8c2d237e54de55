package chat.ailingo.nativeapp.ui.screens.onboarding

import androidx.compose.ui.graphics.Color

/**
 * File-private, so only code in this file can create or read it.
 */
private data class ToneInfo(
    val pinyin: String,
    val char: String,
    val meaning: String,
    val emoji: String,
    val desc: String,
    val color: Color,
)
