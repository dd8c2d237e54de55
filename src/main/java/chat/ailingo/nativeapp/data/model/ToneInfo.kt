/*
 * Holds a tone's id, name and description, all with defaults.
 */
package chat.ailingo.nativeapp.data.model

data class ToneInfo(
    val id: Int = 0, val name: String = "", val desc: String = ""
)
