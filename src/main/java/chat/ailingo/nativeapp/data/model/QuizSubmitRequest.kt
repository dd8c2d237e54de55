/*
 * Request body that wraps the list of QuizAnswer entries being submitted.
 */
package chat.ailingo.nativeapp.data.model

data class QuizSubmitRequest(
    val answers: List<QuizAnswer>
)
