/*
 * Holds user settings read from JSON, with snake_case keys mapped onto Kotlin properties.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class UserSettingsResponse(
    @SerializedName("tts_voice") val ttsVoice: String? = null,
    @SerializedName("voice_speed") val voiceSpeed: Float = 0.8f
)
