/*
 * Wraps a list of ToneInfo, empty when the payload lacks tones.
 */
package chat.ailingo.nativeapp.data.model

data class ToneListResponse(
    val tones: List<ToneInfo> = emptyList()
)
