/*
 * Describes one numbered tone; its text fields stay null when absent.
 */
package chat.ailingo.nativeapp.data.model

data class ToneItem(
    val number: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val contour: String? = null
)
