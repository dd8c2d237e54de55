/*
 * Describes one syllable recording by its filename, timestamp text and integer size, each
 * defaulting to empty or zero.
 */
package chat.ailingo.nativeapp.data.api

data class ToneRecording(
    val syllable: String = "",
    val filename: String = "",
    val timestamp: String = "",
    val size: Int = 0,
)
