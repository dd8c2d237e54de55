/*
 * Request body asking for chunks on a topic; count defaults to ten.
 */
package chat.ailingo.nativeapp.data.model

data class ChunkBulkGenerateRequest(
    val topic: String,
    val count: Int = 10
)
