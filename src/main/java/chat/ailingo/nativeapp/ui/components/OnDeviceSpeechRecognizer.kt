/*
 * Wraps the platform SpeechRecognizer so each listening session reports back through result,
 * error, partial, audio-level and fallback callbacks. startListening stores the callbacks and
 * session state, then runs doStartListening on the main thread. doStartListening builds the
 * recognizer and its listener only when none exists, then starts it with a free-form intent. The
 * listener reads the shared fields startTime, hadSpeech and retryCount to choose one of three
 * outcomes: restart after an early silent stop, hand off to the fallback after a quick
 * device-level error, or report an error. destroy clears pending posts and releases the
 * recognizer, so the next start builds a new one.
 */
package chat.ailingo.nativeapp.ui.components

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * On-device speech recognition using Android's SpeechRecognizer,
 * optionally with EXTRA_PREFER_OFFLINE.
 *
 * Falls back to cloud when:
 * - A device-level error occurs right after starting
 * - The recognizer cannot be created or started
 */
class OnDeviceSpeechRecognizer(private val context: Context) {

    /**
     * Carries both the start posted from a background thread and the delayed restarts, which is
     * why destroy clears its whole queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var recognizer: SpeechRecognizer? = null
    private var resultCallback: ((String) -> Unit)? = null
    private var errorCallback: ((String) -> Unit)? = null
    private var partialCallback: ((String) -> Unit)? = null
    private var audioLevelCallback: ((Float) -> Unit)? = null
    private var fallbackCallback: (() -> Unit)? = null
    /**
     * Wall-clock millis for the session; restarts do not reset it, so onError measures the
     * 3-second and 1-second windows from the original startListening call.
     */
    private var startTime: Long = 0
    /**
     * Reset only by startListening, so a session gets at most two automatic restarts in total.
     */
    private var retryCount = 0
    /**
     * Set by onBeginningOfSpeech or any partial result and never cleared by a restart; once true,
     * errors are no longer retried.
     */
    private var hadSpeech = false
    /**
     * Kept with currentPreferOffline so a delayed restart reuses the settings of the session that
     * scheduled it.
     */
    private var currentLanguage: String = "zh-CN"
    private var currentPreferOffline: Boolean = false

    /**
     * Queried once on first access and cached for the life of this object.
     */
    val isAvailable: Boolean by lazy {
        SpeechRecognizer.isRecognitionAvailable(context)
    }

    fun startListening(
        language: String = "zh-CN",
        preferOffline: Boolean = false,
        onResult: (String) -> Unit,
        onError: (String) -> Unit,
        onPartial: ((String) -> Unit)? = null,
        onFallback: (() -> Unit)? = null,
        onAudioLevel: ((Float) -> Unit)? = null,
    ) {
        resultCallback = onResult
        errorCallback = onError
        partialCallback = onPartial
        audioLevelCallback = onAudioLevel
        fallbackCallback = onFallback
        // Taken before any post to the main thread, so elapsed times include that handler delay.
        startTime = System.currentTimeMillis()
        hadSpeech = false
        retryCount = 0
        currentLanguage = language
        currentPreferOffline = preferOffline

        // SpeechRecognizer must be used on the main thread
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            doStartListening(language, preferOffline)
        } else {
            mainHandler.post { doStartListening(language, preferOffline) }
        }
    }

    private fun doStartListening(language: String, preferOffline: Boolean) {
        // A restart destroys the recognizer first, so it is rebuilt here with a fresh listener.
        if (recognizer == null) {
            try {
                recognizer = SpeechRecognizer.createSpeechRecognizer(context)
                recognizer?.setRecognitionListener(object : RecognitionListener {
                    override fun onReadyForSpeech(params: Bundle?) {
                        android.util.Log.d("OnDeviceSTT", "Ready for speech")
                    }

                    override fun onBeginningOfSpeech() {
                        hadSpeech = true
                        android.util.Log.d("OnDeviceSTT", "Speech started")
                    }

                    override fun onRmsChanged(rmsdB: Float) {
                        audioLevelCallback?.invoke(rmsdB)
                    }

                    override fun onBufferReceived(buffer: ByteArray?) {}

                    override fun onEndOfSpeech() {
                        android.util.Log.d("OnDeviceSTT", "End of speech")
                    }

                    override fun onError(error: Int) {
                        // Example: ERROR_NO_MATCH at 1200 ms with no speech and retryCount 0
                        // schedules a restart. The same error at 3500 ms is not premature and is
                        // not a device error, so onError receives "No speech detected".
                        val elapsed = System.currentTimeMillis() - startTime
                        val msg = when (error) {
                            SpeechRecognizer.ERROR_AUDIO -> "Audio error"
                            SpeechRecognizer.ERROR_CLIENT -> "Client error"
                            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "No mic permission"
                            SpeechRecognizer.ERROR_NETWORK -> "Network error"
                            SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network timeout"
                            SpeechRecognizer.ERROR_NO_MATCH -> "No speech detected"
                            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "Recognizer busy"
                            SpeechRecognizer.ERROR_SERVER -> "Server error"
                            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "Speech timeout"
                            else -> "Recognition error ($error)"
                        }
                        android.util.Log.e("OnDeviceSTT", "$msg (${elapsed}ms)")

                        // Auto-restart: if error fired without speech AND quickly → premature stop
                        val isPremature = !hadSpeech && elapsed < 3_000L && retryCount < 2
                        val retryable = error == SpeechRecognizer.ERROR_NO_MATCH ||
                                error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
                        // A retry returns before any callback fires, so the caller hears nothing
                        // until the restarted attempt ends; after two retries the same error falls
                        // through.
                        if (retryable && isPremature) {
                            retryCount++
                            android.util.Log.d("OnDeviceSTT", "Premature stop, retry $retryCount...")
                            // Runs 400 ms later on the main thread, tearing down the current
                            // recognizer before starting again with the stored language and
                            // offline flag.
                            mainHandler.postDelayed({
                                destroyRecognition()
                                doStartListening(currentLanguage, currentPreferOffline)
                            }, 400L)
                            return
                        }

                        // Fast failure with device-level error: cloud fallback
                        val fastFail = elapsed < 1000
                        // Example: ERROR_AUDIO at 600 ms with a fallback set calls only the
                        // fallback. At 1500 ms, or with no fallback, onError receives "Audio
                        // error". Network errors and timeouts never trigger the fallback.
                        val deviceError = error in listOf(
                            SpeechRecognizer.ERROR_CLIENT,
                            SpeechRecognizer.ERROR_RECOGNIZER_BUSY,
                            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS,
                            SpeechRecognizer.ERROR_AUDIO,
                            SpeechRecognizer.ERROR_SERVER,
                        )
                        if (fastFail && deviceError && fallbackCallback != null) {
                            android.util.Log.w("OnDeviceSTT", "Device error, falling back to cloud")
                            fallbackCallback?.invoke()
                        } else {
                            errorCallback?.invoke(msg)
                        }
                    }

                    override fun onResults(results: Bundle?) {
                        val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        // A missing bundle or empty list still calls onResult, with an empty
                        // string.
                        val result = matches?.firstOrNull() ?: ""
                        android.util.Log.d("OnDeviceSTT", "Result: $result (${System.currentTimeMillis() - startTime}ms)")
                        resultCallback?.invoke(result)
                    }

                    override fun onPartialResults(partialResults: Bundle?) {
                        // Marking speech here means a later quick NO_MATCH counts as a real miss,
                        // not a premature stop.
                        hadSpeech = true
                        val matches = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        matches?.firstOrNull()?.let { partial ->
                            partialCallback?.invoke(partial)
                        }
                    }

                    override fun onEvent(eventType: Int, params: Bundle?) {}
                })
            } catch (e: Exception) {
                android.util.Log.e("OnDeviceSTT", "Failed to create", e)
                // Creation failure goes only to the fallback callback. The recognizer stays null,
                // so the next start tries to create it again.
                fallbackCallback?.invoke()
                recognizer = null
                return
            }
        }

        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            // The extra is omitted entirely, not set to false, when offline is not requested.
            if (preferOffline) {
                putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
            }
        }

        try {
            recognizer?.startListening(intent)
        } catch (e: Exception) {
            android.util.Log.e("OnDeviceSTT", "Failed to start", e)
            // After the fallback fires, the recognizer is destroyed and cleared so the next start
            // rebuilds it instead of reusing it.
            fallbackCallback?.invoke()
            recognizer?.destroy()
            recognizer = null
        }
    }

    /**
     * Asks the recognizer to finish; the final result or error still arrives through the listener.
     * Does nothing when no recognizer exists, and exceptions are ignored.
     */
    fun stopListening() {
        try { recognizer?.stopListening() } catch (_: Exception) {}
    }

    private fun destroyRecognition() {
        // Cancels before destroying so an active session ends first; clearing the field forces
        // doStartListening to create a new recognizer.
        try { recognizer?.cancel() } catch (_: Exception) {}
        recognizer?.destroy()
        recognizer = null
    }

    /**
     * Drops a restart still posted, releases the recognizer, then drops the result, error, partial
     * and fallback callbacks.
     */
    fun destroy() {
        // The null token also removes a start posted from a background thread, so nothing
        // recreates the recognizer after this call.
        mainHandler.removeCallbacksAndMessages(null)
        destroyRecognition()
        resultCallback = null
        errorCallback = null
        partialCallback = null
        fallbackCallback = null
    }
}
