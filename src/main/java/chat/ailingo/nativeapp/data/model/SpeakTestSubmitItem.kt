/*
 * One answer to submit; neither field has a default, so callers must supply both.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SpeakTestSubmitItem(
    val expected: String,
    @SerializedName("student_said") val studentSaid: String,
)
