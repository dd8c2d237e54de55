/*
 * Listening check result: score, per-item results and XP read from xp_awarded.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ListeningCheckResponse(
    val score: Int = 0,
    val results: List<ListeningResultItem>? = null,
    @SerializedName("xp_awarded") val xpAwarded: Int = 0,
)
