/*
 * Holds immutable state for tone practice, with selectedSyllable defaulting to the first family in
 * SYLLABLE_FAMILIES. Results, accuracy and the pass flag stay null until they are set.
 */
package chat.ailingo.nativeapp.ui.screens.tones

import chat.ailingo.nativeapp.data.model.ToneResult
import chat.ailingo.nativeapp.data.model.ToneSyllableFamily
import chat.ailingo.nativeapp.data.model.ToneSyllableScore

data class TonePracticeUiState(
    val selectedSyllable: ToneSyllableFamily = SYLLABLE_FAMILIES[0],
    val isLoading: Boolean = false,
    val results: List<ToneResult>? = null,
    val overallAccuracy: Int? = null,
    val overallPassed: Boolean? = null,
    val scores: Map<String, ToneSyllableScore> = emptyMap(),
    val error: String? = null,
)
