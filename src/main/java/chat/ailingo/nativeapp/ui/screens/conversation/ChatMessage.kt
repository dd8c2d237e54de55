/*
 * Immutable value for one conversation message: only role is required, and every other field
 * defaults to null or false.
 */
package chat.ailingo.nativeapp.ui.screens.conversation

data class ChatMessage(
    val role: String,
    val chinese: String? = null,
    val pinyin: String? = null,
    val english: String? = null,
    val audio: String? = null,
    val feedback: String? = null,
    val suggestions: List<String>? = null,
    val isStreaming: Boolean = false,
)
