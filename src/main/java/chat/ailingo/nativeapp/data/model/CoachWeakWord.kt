/*
 * A weak word with its average score and attempt count, both zero when absent.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class CoachWeakWord(
    val word: String? = null,
    @SerializedName("avg_score") val avgScore: Float = 0f,
    val attempts: Int = 0
)
