/*
 * Wraps a dialogue's lines; the list is null when none are given.
 */
package chat.ailingo.nativeapp.data.model

data class DialogueSchema(
    val lines: List<DialogueLine>? = null
)
