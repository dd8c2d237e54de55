/*
 * Full story record with Chinese, pinyin and English content. Every text field is nullable,
 * snake_case JSON keys map through SerializedName, and wordCount is zero when "word_count" is
 * absent.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class StoryDetail(
  val id: String? = null,
  val title: String? = null,
  @SerializedName("title_cn") val titleCn: String? = null,
  val level: String? = null,
  @SerializedName("word_count") val wordCount: Int = 0,
  @SerializedName("content_cn") val contentCn: String? = null,
  @SerializedName("content_pinyin") val contentPinyin: String? = null,
  @SerializedName("content_en") val contentEn: String? = null,
  val author: String? = null
)
