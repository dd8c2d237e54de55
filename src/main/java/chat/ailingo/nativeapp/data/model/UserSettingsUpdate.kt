/*
 * Carries a settings change whose two fields both default to null, unlike the response's 0.8
 * speed.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class UserSettingsUpdate(
    @SerializedName("tts_voice") val ttsVoice: String? = null,
    @SerializedName("voice_speed") val voiceSpeed: Float? = null
)
