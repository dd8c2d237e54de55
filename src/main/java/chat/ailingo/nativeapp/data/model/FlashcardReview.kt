/*
 * Pairs a card id, serialized under card_id, with an integer score.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class FlashcardReview(
    @SerializedName("card_id") val cardId: String,
    val score: Int
)
