/*
 * Tone and pair score maps keyed by string, read from "tone_scores" and "pair_scores"; each is
 * empty when absent.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SoundLabScoresResponse(
    @SerializedName("tone_scores") val toneScores: Map<String, ToneScoreDetail> = emptyMap(),
    @SerializedName("pair_scores") val pairScores: Map<String, PairScoreDetail> = emptyMap(),
)
