/*
 * Keeps one OkHttp WebSocket to a conversation endpoint built from baseUrl, parses incoming JSON
 * frames into WsMessage values on a shared flow, and sends outgoing requests as JSON frames.
 * connect() turns reconnection on and opens a socket. When that socket closes or fails, the
 * listener emits a disconnected event and, while shouldReconnect is still set, starts a sleeping
 * thread that calls doConnect again after a growing delay. disconnect() clears the flag before
 * closing, so any pending reconnect thread stops. The connected flag is set in onOpen and cleared
 * on close, failure or disconnect; it gates text and voice sends.
 */
package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.ServiceLocator
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * WebSocket client for /ws/conversation.
 * Handles connection lifecycle, reconnection with backoff, auth, and message dispatch.
 */
class ConversationWebSocket(
    private val baseUrl: String,
    private val getToken: suspend () -> String?
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS) // No read timeout
        .build()

    /**
     * The current socket. Listener callbacks compare their socket against this one so that a
     * replaced socket's late events are ignored.
     */
    private var webSocket: WebSocket? = null
    /**
     * Counts reconnects scheduled since the last successful open or connect() call. It sets the
     * backoff delay.
     */
    private var reconnectAttempt = 0
    /**
     * Set by connect() and cleared by disconnect(). It is checked both before a reconnect is
     * scheduled and again after the delay.
     */
    private var shouldReconnect = false

    private val wsUrl: String
        get() {
            val ws = baseUrl
                .replace("https://", "wss://")
                .replace("http://", "ws://")
            return "${ws}ws/conversation"
        }

    /**
     * The OkHttp callback threads call tryEmit, which never suspends. With no subscribers a value
     * is simply dropped. If a slow subscriber lets all 64 extra slots fill, tryEmit returns false
     * and that message is lost.
     */
    private val _messages = MutableSharedFlow<WsMessage>(extraBufferCapacity = 64)
    val messages: SharedFlow<WsMessage> = _messages.asSharedFlow()

    private var connected = false

    fun connect() {
        shouldReconnect = true
        reconnectAttempt = 0
        doConnect()
    }

    fun disconnect() {
        shouldReconnect = false
        connected = false
        webSocket?.close(1000, "User disconnected")
        webSocket = null
    }

    /**
     * Built once when the object is constructed, so every reconnect reuses the same URL. OkHttp's
     * url() throws here if the derived address is malformed.
     */
    private val request = Request.Builder().url(wsUrl).build()

    private fun doConnect() {
        // The old socket's onClosed arrives after webSocket has been reassigned below, so the
        // identity check there skips it and does not trigger a second reconnect.
        webSocket?.close(1000, "Reconnecting")

        webSocket = client.newWebSocket(
            request,
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    connected = true
                    // Resetting here means the next outage starts again at the shortest delay.
                    reconnectAttempt = 0
                    _messages.tryEmit(WsMessage.ConnectionEvent(true))

                    // Send auth token as the first message
                    val token = storedToken()
                    if (token != null) {
                        webSocket.send(JSONObject().put("token", token).toString())
                    }
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    handleMessage(text)
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    // Answers the peer's close so the handshake completes and onClosed follows.
                    webSocket.close(1000, null)
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    // A socket that a later connect already replaced leaves the live one alone.
                    if (webSocket !== this@ConversationWebSocket.webSocket) return
                    connected = false
                    _messages.tryEmit(WsMessage.ConnectionEvent(false))
                    if (shouldReconnect) scheduleReconnect()
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    if (webSocket !== this@ConversationWebSocket.webSocket) return
                    connected = false
                    _messages.tryEmit(WsMessage.ConnectionEvent(false))
                    if (shouldReconnect) scheduleReconnect()
                }
            }
        )
    }

    private fun scheduleReconnect() {
        // The delay grows linearly. Attempt 1 waits 3000 ms, attempt 2 waits 6000 ms, and attempt
        // 10 or later is capped at 30000 ms.
        reconnectAttempt++
        val delayMs = minOf(3000L * reconnectAttempt, 30000L) // max 30s
        Thread {
            try {
                Thread.sleep(delayMs)
                // The flag is read again after sleeping, so a disconnect() during the wait cancels
                // this reconnect.
                if (shouldReconnect) doConnect()
            } catch (_: InterruptedException) {}
        }.start()
    }

    // A key that is absent or holds JSON null reads as null (optString would give "null" for the latter).
    private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

    /**
     * A frame with a missing or unknown "type" emits nothing. Malformed JSON, or any exception
     * while reading fields, drops the whole frame silently.
     */
    private fun handleMessage(text: String) {
        try {
            val obj = JSONObject(text)
            when (obj.optString("type")) {
                "connected" -> _messages.tryEmit(
                    WsMessage.Connected(obj.optString("client_id", ""))
                )
                "stream_token" -> _messages.tryEmit(
                    WsMessage.StreamToken(obj.optString("token", ""))
                )
                "voice_result" -> _messages.tryEmit(
                    WsMessage.VoiceResult(
                        text = obj.optStringOrNull("text"),
                        pinyin = obj.optStringOrNull("pinyin"),
                        english = obj.optStringOrNull("english"),
                        correctionNeeded = obj.optBoolean("correction_needed", false),
                        studentCorrected = obj.optStringOrNull("student_corrected"),
                        studentCorrectedPinyin = obj.optStringOrNull("student_corrected_pinyin"),
                        response = obj.optStringOrNull("response"),
                        responsePinyin = obj.optStringOrNull("response_pinyin"),
                        responseEnglish = obj.optStringOrNull("response_english"),
                        feedback = obj.optStringOrNull("feedback"),
                        suggestedResponses = obj.optJSONArray("suggested_responses")
                            ?.let { arr -> (0 until arr.length()).map { arr.getString(it) } },
                        ttsAudio = obj.optStringOrNull("tts_audio"),
                        sessionId = obj.optStringOrNull("session_id")
                    )
                )
                "transcription" -> _messages.tryEmit(
                    WsMessage.Transcription(obj.optString("text", ""))
                )
                "session_created" -> _messages.tryEmit(
                    WsMessage.SessionCreated(obj.optString("session_id", ""))
                )
                "settings_updated" -> _messages.tryEmit(WsMessage.SettingsUpdated)
                "reset_done" -> _messages.tryEmit(WsMessage.ResetDone)
                "pong" -> _messages.tryEmit(WsMessage.Pong)
                "error" -> _messages.tryEmit(
                    WsMessage.Error(obj.optString("detail", "Unknown error"))
                )
            }
        } catch (_: Exception) { /* ignore parse errors */ }
    }

    // ─── Send Methods ───

    fun sendText(text: String, mode: String = "normal"): Boolean {
        // Returns false instead of queueing when no socket is open. The caller decides whether to
        // retry.
        if (!connected || webSocket == null) return false
        val msg = JSONObject().apply {
            put("type", "text")
            put("payload", text)
            put("mode", mode)
        }
        // OkHttp's send returns false when the socket is closing or its outgoing queue is full.
        return webSocket?.send(msg.toString()) ?: false
    }

    fun sendVoice(base64Audio: String, mode: String = "learning"): Boolean {
        if (!connected || webSocket == null) return false
        val msg = JSONObject().apply {
            put("type", "voice")
            put("payload", base64Audio)
            put("mode", mode)
        }
        return webSocket?.send(msg.toString()) ?: false
    }

    /**
     * Unlike sendText and sendVoice, these three do not check connected and report no result.
     */
    fun sendPing() { webSocket?.send("""{"type":"ping"}""") }
    fun sendReset() { webSocket?.send("""{"type":"reset"}""") }
    fun sendSettings(scenario: String = "casual", difficulty: String = "beginner",
                     topicName: String = "", ttsSpeed: Float = 1.0f) {
        val msg = JSONObject().apply {
            put("type", "settings")
            put("payload", JSONObject().apply {
                put("scenario", scenario)
                put("difficulty", difficulty)
                put("topic_name", topicName)
                put("tts_speed", ttsSpeed)
            })
        }
        webSocket?.send(msg.toString())
    }

    /**
     * Reflects only this object's own flag, which can lag the real socket state until a close or
     * failure callback runs.
     */
    val isConnected: Boolean get() = connected

    // Synchronous token lookup (TokenManager's cached token), since onOpen runs on an OkHttp thread
    private fun storedToken(): String? {
        // Any exception from the token lookup becomes null, so the connection still opens, just
        // without an auth frame.
        return try {
            ServiceLocator.tokenManager.tokenSync()
        } catch (_: Exception) { null }
    }
}
