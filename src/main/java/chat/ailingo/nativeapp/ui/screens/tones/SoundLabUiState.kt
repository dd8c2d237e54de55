/*
 * Combines the tone and pair practice states, starting on tab 0 with fastMode on.
 */
package chat.ailingo.nativeapp.ui.screens.tones

data class SoundLabUiState(
    val selectedTab: Int = 0,
    val toneState: TonePracticeUiState = TonePracticeUiState(),
    val pairState: PairPracticeUiState = PairPracticeUiState(),
    val fastMode: Boolean = true,
)
