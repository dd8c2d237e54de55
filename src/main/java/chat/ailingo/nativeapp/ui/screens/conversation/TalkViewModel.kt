/*
 * Runs a chat screen for practising conversation, keeping one Compose-observable TalkUiState that
 * holds the topics, the message list, the loading and connection flags, the streaming text and the
 * session id. State is fed from two sides: repository calls from startTopic, sendText and
 * sendAudio, whose results are applied on the Main dispatcher, and a websocket whose WsMessage
 * stream is folded into state by handleWsMessage. load must run first, since it fetches the topics
 * and opens the socket. Streamed tokens build up in streamingText and are mirrored into a single
 * placeholder message flagged isStreaming, which is dropped once a result, an error or a
 * disconnect arrives.
 */
package chat.ailingo.nativeapp.ui.screens.conversation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.api.ConversationWebSocket
import chat.ailingo.nativeapp.data.api.WsMessage
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.model.TalkTopic
import chat.ailingo.nativeapp.data.repository.ConversationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TalkViewModel(
    private val conversationRepository: ConversationRepository,
    private val tokenManager: TokenManager,
) : ViewModel() {

    /**
     * Every change replaces the whole state through copy. Coroutine results are written back
     * inside withContext(Dispatchers.Main), so the UI always sees one consistent snapshot.
     */
    var uiState by mutableStateOf(TalkUiState())
        private set

    /**
     * Stays null until load runs connectWebSocket, so reset and onCleared do nothing before then.
     * Each call to load builds a new socket and replaces this reference.
     */
    private var ws: ConversationWebSocket? = null
    /**
     * Read once when the view model is constructed.
     */
    private val wsUrl = ApiClient.baseUrl

    /**
     * A topic fetch that fails leaves an empty list. The socket is opened at once, without waiting
     * for the topics.
     */
    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            val topics = conversationRepository.getTopics().getOrDefault(emptyList())
            withContext(Dispatchers.Main) {
                uiState = uiState.copy(topics = topics)
            }
        }
        connectWebSocket()
    }

    /**
     * The token is passed as a lambda, so it is read whenever the socket asks for it and not fixed
     * here. Collection is launched before connect() is called, and each message is handled on
     * Main.
     */
    private fun connectWebSocket() {
        ws = ConversationWebSocket(
            wsUrl,
            { tokenManager.getToken() },
        )
        viewModelScope.launch {
            ws?.messages?.collect { msg ->
                withContext(Dispatchers.Main) { handleWsMessage(msg) }
            }
        }
        ws?.connect()
    }

    /**
     * First one branch updates state for the message type. Then the block at the end mirrors
     * streamingText into the placeholder message, unless a branch has returned early.
     */
    private fun handleWsMessage(msg: WsMessage) {
        when (msg) {
            is WsMessage.Connected -> uiState = uiState.copy(isConnected = true)
            is WsMessage.ConnectionEvent -> {
                // Only close events change anything here. The connected flag is set by the
                // Connected message, not by an open event.
                if (!msg.open) {
                    uiState = uiState.copy(isConnected = false)
                    // A reply was in flight when the link dropped. The half-built placeholder is
                    // removed, loading stops and an error is shown, so the screen is not left
                    // waiting.
                    if (uiState.isLoading) {
                        val messages = uiState.messages.toMutableList()
                        val streamingIdx = messages.indexOfLast { it.isStreaming }
                        if (streamingIdx >= 0) messages.removeAt(streamingIdx)
                        uiState = uiState.copy(
                            isLoading = false,
                            messages = messages,
                            error = "Connection lost",
                            streamingText = null,
                        )
                    }
                }
            }
            is WsMessage.Transcription -> {
                val messages = uiState.messages.toMutableList()
                // If the last message is from the user, such as the empty placeholder added by
                // sendAudio, its text is filled in. Otherwise a new user message is appended.
                if (messages.isNotEmpty() && messages.last().role == "user") {
                    val last = messages.last()
                    messages[messages.lastIndex] = last.copy(chinese = msg.text)
                } else {
                    messages.add(ChatMessage("user", msg.text))
                }
                uiState = uiState.copy(messages = messages)
            }
            is WsMessage.StreamToken -> {
                val current = uiState.streamingText ?: ""
                // Tokens are appended in arrival order, so "Ni" then "hao" gives "Nihao".
                uiState = uiState.copy(streamingText = current + msg.token)
            }
            is WsMessage.VoiceResult -> {
                val assistantChinese = msg.response ?: ""
                val messages = uiState.messages.toMutableList()
                // Remove streaming placeholder
                val streamingIdx = messages.indexOfLast { it.isStreaming }
                // The placeholder is taken out before the user index is searched, so the final
                // reply replaces the streamed text instead of sitting beside it.
                if (streamingIdx >= 0) messages.removeAt(streamingIdx)
                // Update user message with correction feedback
                val userIdx = messages.indexOfLast { it.role == "user" }
                // Corrections apply only when text or studentCorrected is present. The chinese
                // field takes a non-blank correction first, then text, then the old value. pinyin
                // and english are overwritten even when the message carries null for them.
                if (userIdx >= 0 && (msg.text != null || msg.studentCorrected != null)) {
                    val existing = messages[userIdx]
                    messages[userIdx] = existing.copy(
                        chinese = msg.studentCorrected?.takeIf { it.isNotBlank() } ?: msg.text ?: existing.chinese,
                        pinyin = msg.studentCorrectedPinyin?.takeIf { it.isNotBlank() } ?: msg.pinyin,
                        english = msg.english,
                    )
                }
                // Add assistant response with audio
                if (assistantChinese.isNotBlank()) {
                    messages.add(
                        ChatMessage(
                            role = "assistant",
                            chinese = assistantChinese,
                            pinyin = msg.responsePinyin,
                            english = msg.responseEnglish,
                            audio = msg.ttsAudio,
                            feedback = msg.feedback,
                            suggestions = msg.suggestedResponses,
                        ),
                    )
                } else if (!msg.ttsAudio.isNullOrBlank()) {
                    // Attach audio to last assistant message
                    val aiIdx = messages.indexOfLast { it.role == "assistant" }
                    // An audio-only result attaches the sound to the latest assistant message and
                    // bumps ttsVersion. It then returns early, leaving isLoading and streamingText
                    // as they were, skipping the XP award and skipping the streaming sync below.
                    if (aiIdx >= 0) {
                        messages[aiIdx] = messages[aiIdx].copy(audio = msg.ttsAudio)
                    }
                    uiState = uiState.copy(
                        messages = messages,
                        sessionId = msg.sessionId ?: uiState.sessionId,
                        ttsVersion = uiState.ttsVersion + 1,
                    )
                    return
                }
                // A full reply ends the turn: loading is cleared and streamingText is nulled, so
                // the sync block below does nothing.
                uiState = uiState.copy(
                    isLoading = false,
                    messages = messages,
                    sessionId = msg.sessionId ?: uiState.sessionId,
                    streamingText = null,
                )
                // Award XP in the background
                try {
                    // Runs on its own scope, not viewModelScope, so the award goes on even if the
                    // view model is cleared.
                    CoroutineScope(Dispatchers.IO).launch {
                        ServiceLocator.coreRepository.awardXp("conversation")
                    }
                } catch (_: Exception) {}
            }
            is WsMessage.SessionCreated -> {
                // Only the session id changes here. The messages and the flags are left as they
                // are.
                uiState = uiState.copy(sessionId = msg.sessionId)
            }
            is WsMessage.Error -> {
                val messages = uiState.messages.toMutableList()
                val streamingIdx = messages.indexOfLast { it.isStreaming }
                if (streamingIdx >= 0) messages.removeAt(streamingIdx)
                // The error detail is shown in the chat as a "system" message, after any streaming
                // placeholder has been removed.
                messages.add(ChatMessage("system", msg.detail))
                uiState = uiState.copy(isLoading = false, messages = messages, streamingText = null)
            }
            is WsMessage.ResetDone -> {
                // Everything is reset except the already-loaded topic list and the connection state.
                uiState = TalkUiState(topics = uiState.topics, isConnected = uiState.isConnected)
            }
            else -> {}
        }

        // Sync streaming text into a placeholder message
        val streamText = uiState.streamingText
        // Runs after every branch except the early return. For example, after two StreamToken
        // messages the placeholder holds both tokens joined together.
        if (!streamText.isNullOrEmpty()) {
            val messages = uiState.messages.toMutableList()
            val existingIdx = messages.indexOfLast { it.isStreaming }
            val streamMsg = ChatMessage("assistant", streamText, isStreaming = true)
            if (existingIdx >= 0) {
                messages[existingIdx] = streamMsg
            } else {
                messages.add(streamMsg)
                // The first token creates the placeholder and switches off loading, so the
                // indicator gives way to the text as it streams in.
                uiState = uiState.copy(isLoading = false) // first token, no longer loading
            }
            uiState = uiState.copy(messages = messages)
        }
    }

    fun startTopic(topic: TalkTopic) {
        // Stops a second topic start while a reply is pending.
        if (uiState.isLoading) return
        val topicEmoji = topic.emoji ?: ""
        val topicTitle = topic.title ?: ""
        // The topic label is shown at once, before the reply arrives.
        uiState = uiState.copy(currentTopic = topicTitle, isLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val speed = try {
                // Falls back to 0.8 when the stored speed is null or reading it throws.
                tokenManager.voiceSpeed.first() ?: 0.8f
            } catch (e: Exception) {
                0.8f
            }
            // An emoji "X" with the title "Food" gives "X Food". A blank emoji gives just "Food".
            val greeting = if (topicEmoji.isNotBlank()) "$topicEmoji $topicTitle" else topicTitle
            val result = conversationRepository.talkSend(
                text = greeting,
                scenario = "casual",
                difficulty = "beginner",
                topicName = topicTitle,
                ttsSpeed = speed,
            )
            withContext(Dispatchers.Main) {
                result.onSuccess { resp ->
                    val messages = uiState.messages.toMutableList()
                    // The greeting is added to the chat only on success. On failure only a system
                    // message appears.
                    messages.add(ChatMessage("user", greeting))
                    messages.add(
                        ChatMessage(
                            role = "assistant",
                            chinese = resp.response ?: "",
                            pinyin = resp.responsePinyin,
                            english = resp.responseEnglish,
                            audio = resp.ttsAudio,
                        ),
                    )
                    uiState = uiState.copy(isLoading = false, messages = messages)
                }
                result.onFailure { err ->
                    uiState = uiState.copy(
                        isLoading = false,
                        error = err.message ?: "Failed",
                        messages = uiState.messages + ChatMessage("system", "Failed to start. Try again."),
                    )
                }
            }
        }
    }

    /**
     * Changes the label only and sends nothing.
     */
    fun setTopic(topic: String) {
        uiState = uiState.copy(currentTopic = topic)
    }

    /**
     * Does nothing unless loading. It otherwise cleans up the same way as a disconnect, but sets
     * no error.
     */
    fun clearLoading() {
        if (!uiState.isLoading) return
        val messages = uiState.messages.toMutableList()
        val streamingIdx = messages.indexOfLast { it.isStreaming }
        if (streamingIdx >= 0) messages.removeAt(streamingIdx)
        uiState = uiState.copy(
            isLoading = false,
            messages = messages,
            streamingText = null,
        )
    }

    fun sendText(text: String) {
        // Add the user message
        val messages = uiState.messages + ChatMessage("user", text)
        // The user message appears at once. Nothing here blocks a second send while one is
        // pending.
        uiState = uiState.copy(isLoading = true, messages = messages)

        viewModelScope.launch(Dispatchers.IO) {
            // Read inside the coroutine, so it includes the message just added. Streaming entries
            // are filtered out after takeLast(10), so fewer than ten entries may be sent, and a
            // null chinese becomes "".
            val history = uiState.messages.takeLast(10)
                .filter { !it.isStreaming }
                .map { mapOf("role" to it.role, "content" to (it.chinese ?: "")) }

            val speed = try {
                tokenManager.voiceSpeed.first() ?: 0.8f
            } catch (e: Exception) {
                0.8f
            }
            val result = conversationRepository.talkSend(
                text = text,
                scenario = "casual",
                difficulty = "beginner",
                ttsSpeed = speed,
                history = history,
            )
            withContext(Dispatchers.Main) {
                result.onSuccess { resp ->
                    val msgList = uiState.messages.toMutableList()
                    // Fills pinyin and english on the latest user message, keeping the old values
                    // wherever the response gives null.
                    val userIdx = msgList.indexOfLast { it.role == "user" }
                    if (userIdx >= 0) {
                        msgList[userIdx] = msgList[userIdx].copy(
                            pinyin = resp.pinyin ?: msgList[userIdx].pinyin,
                            english = resp.english ?: msgList[userIdx].english,
                        )
                    }
                    msgList.add(
                        ChatMessage(
                            role = "assistant",
                            chinese = resp.response ?: "",
                            pinyin = resp.responsePinyin,
                            english = resp.responseEnglish,
                            audio = resp.ttsAudio,
                        ),
                    )
                    uiState = uiState.copy(isLoading = false, messages = msgList)
                }
                // The same failure text is used both for the error field and for the system chat
                // message.
                result.onFailure { err ->
                    uiState = uiState.copy(
                        isLoading = false,
                        error = err.message ?: "Failed",
                        messages = uiState.messages + ChatMessage("system", err.message ?: "Failed"),
                    )
                }
            }
        }
    }

    fun sendAudio(audioBase64: String) {
        // Show placeholder
        val placeholder = ChatMessage("user")
        uiState = uiState.copy(isLoading = true, messages = uiState.messages + placeholder)

        viewModelScope.launch(Dispatchers.IO) {
            // 1. Transcribe
            val transcribeResult = conversationRepository.transcribe(audioBase64)
            if (transcribeResult.isSuccess) {
                val text = transcribeResult.getOrThrow().text
                // A blank transcription is sent as "Hello" so the turn still gets a reply.
                val msgText = if (text.isNullOrBlank()) "Hello" else text

                // The history includes the placeholder, whose content is "" unless a Transcription
                // message has already filled it.
                val history = uiState.messages.takeLast(10)
                    .filter { !it.isStreaming }
                    .map { mapOf("role" to it.role, "content" to (it.chinese ?: "")) }

                val speed = try {
                    tokenManager.voiceSpeed.first() ?: 0.8f
                } catch (e: Exception) {
                    0.8f
                }
                val result = conversationRepository.talkSend(
                    text = msgText,
                    scenario = "casual",
                    difficulty = "beginner",
                    ttsSpeed = speed,
                    history = history,
                )
                withContext(Dispatchers.Main) {
                    result.onSuccess { resp ->
                        val msgList = uiState.messages.toMutableList()
                        // The placeholder takes the transcribed text with its pinyin and english.
                        val userIdx = msgList.indexOfLast { it.role == "user" }
                        if (userIdx >= 0) {
                            // Text filled in earlier by a socket Transcription message wins over
                            // msgText.
                            msgList[userIdx] = msgList[userIdx].copy(
                                chinese = msgList[userIdx].chinese ?: msgText,
                                pinyin = resp.pinyin ?: msgList[userIdx].pinyin,
                                english = resp.english ?: msgList[userIdx].english,
                            )
                        }
                        msgList.add(
                            ChatMessage(
                                role = "assistant",
                                chinese = resp.response ?: "",
                                pinyin = resp.responsePinyin,
                                english = resp.responseEnglish,
                                audio = resp.ttsAudio,
                            ),
                        )
                        uiState = uiState.copy(isLoading = false, messages = msgList)
                    }
                    result.onFailure { err ->
                        uiState = uiState.copy(
                            isLoading = false,
                            error = err.message ?: "Failed",
                            messages = uiState.messages + ChatMessage("system", err.message ?: "Failed"),
                        )
                    }
                }
            } else {
                // When transcription fails, talkSend is never called. Loading stops and the
                // placeholder stays in the list.
                withContext(Dispatchers.Main) {
                    uiState = uiState.copy(
                        isLoading = false,
                        error = "Transcription failed",
                        messages = uiState.messages + ChatMessage("system", "Transcription failed. Try again."),
                    )
                }
            }
        }
    }

    fun reset() {
        // Only sends the request. The state is cleared when the socket answers with ResetDone.
        ws?.sendReset()
    }

    override fun onCleared() {
        // Closes the socket before the view model's scope is cancelled by super.onCleared().
        ws?.disconnect()
        super.onCleared()
    }
}
