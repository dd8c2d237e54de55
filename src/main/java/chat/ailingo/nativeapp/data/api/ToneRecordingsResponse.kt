/*
 * Wraps a list of ToneRecording entries, which is empty when none are given.
 */
package chat.ailingo.nativeapp.data.api

data class ToneRecordingsResponse(
    val recordings: List<ToneRecording> = emptyList(),
)
