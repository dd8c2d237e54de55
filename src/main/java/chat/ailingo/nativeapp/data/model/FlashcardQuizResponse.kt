/*
 * Holds a list of quiz questions together with an integer total.
 */
package chat.ailingo.nativeapp.data.model

data class FlashcardQuizResponse(
    val questions: List<FlashcardQuizQuestion> = emptyList(),
    val total: Int = 0
)
