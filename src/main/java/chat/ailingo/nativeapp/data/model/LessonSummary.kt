/*
 * Holds lesson fields parsed from JSON by Gson; snake_case keys map through SerializedName, and
 * absent fields keep the defaults shown.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class LessonSummary(
    val id: String? = null,
    val title: String? = null,
    @SerializedName("title_cn") val titleCn: String? = null,
    val emoji: String? = null,
    val difficulty: String? = null,
    val description: String? = null,
    @SerializedName("phrase_count") val phraseCount: Int = 0,
    val order: Int = 0,
    val topic: String? = null,
)
