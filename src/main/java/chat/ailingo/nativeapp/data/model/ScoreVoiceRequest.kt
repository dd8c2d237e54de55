package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ScoreVoiceRequest(
    val audio: String,
    @SerializedName("reference_text") val referenceText: String,
)
