/*
 * Sends an image string with its target and an optional stroke count.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class CheckDrawingRequest(
    val image: String,
    val target: String,
    @SerializedName("stroke_count") val strokeCount: Int? = null,
)
