/*
 * Bundles typed listening answers with optional question or sentence lists.
 */
package chat.ailingo.nativeapp.data.model

data class ListeningCheckRequest(
    val type: String,
    val answers: List<Any>,
    val questions: List<ListeningQuestion>? = null,
    val sentences: List<ListeningSentence>? = null,
)
