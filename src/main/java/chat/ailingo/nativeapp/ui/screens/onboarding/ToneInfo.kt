package chat.ailingo.nativeapp.ui.screens.onboarding

import androidx.compose.ui.graphics.Color

/**
 * One of the four tones shown on the onboarding tones page.
 */
internal data class ToneInfo(
    val pinyin: String,
    val char: String,
    val meaning: String,
    val emoji: String,
    val desc: String,
    val color: Color,
)
