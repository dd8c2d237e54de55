/*
 * Wraps the next flashcard; card is nullable, so callers must handle its absence.
 */
package chat.ailingo.nativeapp.data.model

data class FlashcardNextResponse(
    val card: FlashcardResponse?
)
