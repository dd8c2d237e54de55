/*
 * Scores one syllable: four tone floats, an overall float, pass and attempt counts.
 */
package chat.ailingo.nativeapp.data.model

data class ToneScoreDetail(
    val syllable: String = "",
    val tone1: Float = 0f,
    val tone2: Float = 0f,
    val tone3: Float = 0f,
    val tone4: Float = 0f,
    val overall: Float = 0f,
    val passed: Int = 0,
    val attempts: Int = 0
)
