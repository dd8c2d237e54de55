/*
 * Counts cards as total, reviewed, due and vault_count; each defaults to zero.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class FlashcardStatsSummary(
    val total: Int = 0,
    val reviewed: Int = 0,
    val due: Int = 0,
    @SerializedName("vault_count") val vaultCount: Int = 0
)
