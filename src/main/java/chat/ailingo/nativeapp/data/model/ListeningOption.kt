/*
 * One answer choice, whose text defaults to empty, with optional pinyin.
 */
package chat.ailingo.nativeapp.data.model

data class ListeningOption(
    val text: String = "",
    val pinyin: String? = null,
)
