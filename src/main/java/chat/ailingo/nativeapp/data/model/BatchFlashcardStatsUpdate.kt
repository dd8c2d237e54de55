/*
 * Wraps a list of flashcard stats updates so they travel together.
 */
package chat.ailingo.nativeapp.data.model

data class BatchFlashcardStatsUpdate(
    val updates: List<FlashcardStatsUpdate>,
)
