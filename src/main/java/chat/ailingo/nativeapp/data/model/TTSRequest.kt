/*
 * Carries text, a speed defaulting to 1.0 and an optional voice_name.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class TTSRequest(
  val text: String,
  val speed: Float = 1.0f,
  @SerializedName("voice_name") val voiceName: String? = null
)
