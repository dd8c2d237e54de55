/*
 * One quiz answer choice; any of its three text fields may be null.
 */
package chat.ailingo.nativeapp.data.model

data class FlashcardQuizOption(
    val chinese: String? = null,
    val pinyin: String? = null,
    val english: String? = null
)
