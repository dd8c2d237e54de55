/*
 * Input for creating a flashcard: only chinese is required, and category defaults to general.
 */
package chat.ailingo.nativeapp.data.model

data class FlashcardCreate(
    val chinese: String,
    val pinyin: String? = null,
    val english: String? = null,
    val category: String = "general"
)
