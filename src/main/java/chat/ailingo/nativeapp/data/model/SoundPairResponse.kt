/*
 * Holds the scored result of one spoken sound-pair attempt, including the student's transcript,
 * pinyin, feedback and tip.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON keeps its default value.
 */
data class SoundPairResponse(
    @SerializedName("similarity_score") val similarityScore: Int = 0,
    val passed: Boolean = false,
    @SerializedName("student_said") val studentSaid: String = "",
    @SerializedName("student_pinyin") val studentPinyin: String = "",
    val feedback: String = "",
    val tip: String = "",
)
