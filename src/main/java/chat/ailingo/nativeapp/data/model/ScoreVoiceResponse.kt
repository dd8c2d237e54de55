package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ScoreVoiceResponse(
    @SerializedName("voice_score") val voiceScore: VoiceScoreResponse = VoiceScoreResponse(),
)
