/*
 * Carries correct, wrong and asked counts for the card named by chinese.
 */
package chat.ailingo.nativeapp.data.model

data class FlashcardStatsUpdate(
    val chinese: String,
    val correct: Int,
    val wrong: Int,
    val asked: Int
)
