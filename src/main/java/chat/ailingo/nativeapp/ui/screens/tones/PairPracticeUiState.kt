/*
 * Holds immutable state for sound-pair practice. selectedPair defaults to SOUND_PAIRS[0], so that
 * list must not be empty. Results, scores, error and response start empty or null.
 */
package chat.ailingo.nativeapp.ui.screens.tones

import chat.ailingo.nativeapp.data.model.SoundContrast
import chat.ailingo.nativeapp.data.model.SoundPairResponse

data class PairPracticeUiState(
    val selectedPair: SoundContrast = SOUND_PAIRS[0],
    val isLoading: Boolean = false,
    val pairResults: List<Pair<String, SoundPairResponse>> = emptyList(),
    val pairScores: Map<String, SoundPairResponse> = emptyMap(),
    val error: String? = null,
    val response: SoundPairResponse? = null,
)
