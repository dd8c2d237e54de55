/*
 * Returns the generated cards and their count, which defaults to zero.
 */
package chat.ailingo.nativeapp.data.model

data class BulkGenerateResponse(
    val cards: List<FlashcardResponse>? = null,
    val generated: Int = 0,
)
