/*
 * Outcome of a spoken answer: a correctness flag plus optional heard text, feedback and expected
 * text.
 */
package chat.ailingo.nativeapp.data.model

data class ListeningSpokenResult(
    val correct: Boolean = false,
    val heard: String? = null,
    val feedback: String? = null,
    val expected: String? = null,
)
