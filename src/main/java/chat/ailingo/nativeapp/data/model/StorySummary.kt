/*
 * Summarizes a story; Gson maps snake_case JSON keys such as title_cn and word_count onto
 * camelCase fields.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only wordCount and completed have non-null defaults (0 and false).
 */
data class StorySummary(
  val id: String? = null,
  val title: String? = null,
  @SerializedName("title_cn") val titleCn: String? = null,
  val level: String? = null,
  @SerializedName("hsk_level") val hskLevel: Int? = null,
  @SerializedName("word_count") val wordCount: Int = 0,
  val tags: List<String>? = null,
  @SerializedName("image_url") val imageUrl: String? = null,
  val completed: Boolean = false
)
