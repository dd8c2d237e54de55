/*
 * Holds one labelled group of syllable strings, with every field defaulting to empty.
 */
package chat.ailingo.nativeapp.data.api

data class ToneGroup(
    val label: String = "",
    val syllables: List<String> = emptyList(),
)
