/*
 * Request body whose skipTo value is serialized under the key "skip_to".
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SkipLessonsRequest(
    @SerializedName("skip_to") val skipTo: Int,
)
