/*
 * Holds only a story's "content_cn" text, which may be null.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ShortStory(
    @SerializedName("content_cn") val contentCn: String? = null,
)
