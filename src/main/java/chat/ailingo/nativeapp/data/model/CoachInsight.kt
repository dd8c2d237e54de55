/*
 * A coach insight made of an optional type label and message, both nullable.
 */
package chat.ailingo.nativeapp.data.model

data class CoachInsight(
    val type: String? = null,
    val message: String? = null,
)
