/*
 * Pairs an expected answer with what the student said and whether it was judged correct.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SpeakTestResult(
    val expected: String = "",
    @SerializedName("student_said") val studentSaid: String = "",
    val correct: Boolean = false,
)
