/*
 * Generic status reply; AuthRepository uses status "ok" when a success body is empty.
 */
package chat.ailingo.nativeapp.data.model

data class StatusMessage(
    val status: String = "ok",
    val message: String? = null,
)
