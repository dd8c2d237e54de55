/*
 * Carries an audio string with optional text and a syllable in one request.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * fastMode defaults to true; audio and syllable default to empty strings.
 */
data class ToneAllAtOnceRequest(
    @SerializedName("audio_b64")   val audioB64: String = "",
    val text: String? = null,
    val syllable: String = "",
    @SerializedName("fast_mode")   val fastMode: Boolean = true
)
