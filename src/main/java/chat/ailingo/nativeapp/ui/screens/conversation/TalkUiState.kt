/*
 * Immutable snapshot of conversation state holding messages, topics, session, connection flag and
 * error; its defaults describe an empty, idle, unconnected screen.
 */
package chat.ailingo.nativeapp.ui.screens.conversation

import chat.ailingo.nativeapp.data.model.TalkTopic

data class TalkUiState(
    val isLoading: Boolean = false,
    val messages: List<ChatMessage> = emptyList(),
    val topics: List<TalkTopic> = emptyList(),
    val sessionId: String? = null,
    val currentTopic: String? = null,
    val error: String? = null,
    val streamingText: String? = null,
    val isConnected: Boolean = false,
    val ttsVersion: Int = 0,
)
