/*
 * Holds a transcription result in which the text, pinyin and English may each be null.
 */
package chat.ailingo.nativeapp.data.model

data class TranscribeResponse(
    val text: String? = null,
    val pinyin: String? = null,
    val english: String? = null,
)
