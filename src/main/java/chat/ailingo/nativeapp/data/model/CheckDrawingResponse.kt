/*
 * Holds the result of checking a drawing: a score and grade, the target, reference and user stroke
 * counts, and whether OCR matched, with its confidence and text.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class CheckDrawingResponse(
    val score: Float = 0f,
    val grade: String? = null,
    val target: String? = null,
    @SerializedName("ref_strokes") val refStrokes: Int? = null,
    @SerializedName("user_strokes") val userStrokes: Int? = null,
    @SerializedName("ocr_match") val ocrMatch: Boolean = false,
    @SerializedName("ocr_confidence") val ocrConfidence: Float = 0f,
    @SerializedName("ocr_text") val ocrText: String? = null
)
