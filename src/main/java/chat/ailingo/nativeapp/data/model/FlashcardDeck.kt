/*
 * A list of flashcards plus a total held separately, not computed from deck's size.
 */
package chat.ailingo.nativeapp.data.model

data class FlashcardDeck(
    val deck: List<FlashcardResponse>,
    val total: Int
)
