/*
 * Body for one sound-pair attempt: optional base64 audio ("audio_b64") and optional student text
 * ("student_said"), the target text and pinyin, and "fast_mode", which is true unless set
 * otherwise.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SoundPairRequest(
    @SerializedName("audio_b64") val audioBase64: String? = null,
    @SerializedName("student_said") val studentSaid: String? = null,
    @SerializedName("target_text") val targetText: String = "",
    val pinyin: String = "",
    @SerializedName("fast_mode") val fastMode: Boolean = true,
)
