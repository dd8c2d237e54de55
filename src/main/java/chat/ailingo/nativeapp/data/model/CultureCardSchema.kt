/*
 * Culture card holding four optional text fields, any of which may be null.
 */
package chat.ailingo.nativeapp.data.model

data class CultureCardSchema(
    val title: String? = null,
    val text: String? = null,
    val question: String? = null,
    val answer: String? = null,
)
