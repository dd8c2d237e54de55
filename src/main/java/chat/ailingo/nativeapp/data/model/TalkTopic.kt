/*
 * Describes one talk topic; every field is nullable and defaults to null.
 */
package chat.ailingo.nativeapp.data.model

data class TalkTopic(
    val id: String? = null,
    val title: String? = null,
    val emoji: String? = null,
    val description: String? = null,
    val difficulty: String? = null,
)
