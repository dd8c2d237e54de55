/*
 * Reports total usage as a single flashcard count, zero by default.
 */
package chat.ailingo.nativeapp.data.model

data class TotalUsage(
    val flashcards: Int = 0,
)
