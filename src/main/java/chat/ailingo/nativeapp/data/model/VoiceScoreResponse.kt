package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class VoiceScoreResponse(
    @SerializedName("stt_raw") val sttRaw: String = "",
    @SerializedName("stt_refined") val sttRefined: String = "",
    @SerializedName("overall_score") val overallScore: Int = 0,
    val words: List<WordScore> = emptyList(),
    val tips: String? = null,
)
