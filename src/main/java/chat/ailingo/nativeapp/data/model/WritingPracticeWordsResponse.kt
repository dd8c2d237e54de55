/*
 * Holds the list of words from a writing-practice response, or null when none is given.
 */
package chat.ailingo.nativeapp.data.model

data class WritingPracticeWordsResponse(
    val words: List<String>? = null
)
