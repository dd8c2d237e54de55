/*
 * Maps string keys to ToneGroup entries, with an empty map as the default.
 */
package chat.ailingo.nativeapp.data.api

data class ToneSyllablesResponse(
    val tones: Map<String, ToneGroup> = emptyMap(),
)
