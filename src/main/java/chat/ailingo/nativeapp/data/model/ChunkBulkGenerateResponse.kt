/*
 * Bulk generation result: the created count, English and Chinese messages, and the chunks, with an
 * empty list when absent.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ChunkBulkGenerateResponse(
    val created: Int = 0,
    @SerializedName("message_en") val messageEn: String? = null,
    @SerializedName("message_cn") val messageCn: String? = null,
    val chunks: List<ChunkItem> = emptyList()
)
