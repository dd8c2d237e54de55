/*
 * Carries the correct count out of total, pct, the pass flag and a results list that may be null.
 */
package chat.ailingo.nativeapp.data.model

data class SpeakTestSubmitResponse(
    val correct: Int,
    val total: Int,
    val pct: Float,
    val passed: Boolean,
    val results: List<SpeakTestResult>? = null,
)
