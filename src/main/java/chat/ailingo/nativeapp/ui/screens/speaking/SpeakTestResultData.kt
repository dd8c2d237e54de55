/*
 * Holds one speaking-test outcome; only passed is required, while the text and list fields default
 * to empty and the pronunciation detail defaults to null.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import chat.ailingo.nativeapp.data.model.PronunciationResponse

data class SpeakTestResultData(
    val passed: Boolean,
    val studentSaid: String = "",
    val feedback: String = "",
    val toneErrors: List<String> = emptyList(),
    val soundErrors: List<String> = emptyList(),
    val tip: String = "",
    val detail: PronunciationResponse? = null
)
