/*
 * Word response with both "items" and "words" arrays, each empty when absent.
 */
package chat.ailingo.nativeapp.data.model

data class SpeakTestWordsResponse(
    val items: List<SpeakTestWord> = emptyList(),
    val words: List<SpeakTestWord> = emptyList(),
)
