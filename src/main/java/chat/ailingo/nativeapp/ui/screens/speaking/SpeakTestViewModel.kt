/*
 * Runs a spoken vocabulary drill: it loads categories, fetches and shuffles a pool of words or
 * numbers, then for each item plays a prompt, records the learner and scores the answer. Recording
 * uses either an on-device recognizer or a recorder whose audio the server scores. Each result
 * moves the item on or retries it. All screen state sits in one `uiState` snapshot that is
 * replaced by copy. `drillJob` and `autoRetryJob` hold the pending coroutines, so skip, retry,
 * stop and `onCleared` can cancel them. Answers build up in `answers` and are submitted after the
 * last item; `advanceOrStop` only moves the index, so each item must be started with
 * `startCurrentItem`.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.SpeakTestSubmitItem
import chat.ailingo.nativeapp.data.model.SpeakTestSubmitRequest
import chat.ailingo.nativeapp.data.model.SpeakTestWord
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File
import java.util.Base64
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class SpeakTestViewModel : ViewModel() {

    /**
     * Every change swaps in a whole new snapshot through `copy`, so Compose sees one consistent
     * value rather than separate field updates.
     */
    var uiState by mutableStateOf(SpeakTestUiState())
        internal set

    /**
     * The generator is built on first use at volume 100, the top of the `ToneGenerator` range. The
     * `Lazy` is kept separately so `onCleared` can tell whether one exists before releasing it.
     */
    private val toneGenLazy = lazy { ToneGenerator(AudioManager.STREAM_MUSIC, 100) }
    internal val toneGen by toneGenLazy

    var currentRecorder: RecordingManager? by mutableStateOf(null)
        private set

    /**
     * Stays "ondevice" until `loadSttProvider` reads the stored setting. `startRecording` checks
     * it for each item, so a change applies from the next recording.
     */
    var sttProvider by mutableStateOf("ondevice")
        internal set

    fun loadSttProvider() {
        viewModelScope.launch(Dispatchers.IO) {
            sttProvider = ServiceLocator.tokenManager.getSttProvider()
        }
    }
    /**
     * `drillJob` holds the prompt-and-record coroutine. `autoRetryJob` holds whichever follow-up
     * is pending: a delayed retry, a delayed advance, or a server analysis. A new assignment
     * replaces the reference without cancelling the old job.
     */
    private var drillJob: Job? = null
    internal var autoRetryJob: Job? = null
    /**
     * Counts automatic restarts of the current item, capped at 8. No-speech retries and fast-mode
     * retries share this counter. Advance, skip and manual retry reset it to 0.
     */
    internal var consecutiveRetries = 0
    /** The drill's answers, one per item left (passed or skipped), sent by submitResults. */
    private val answers = mutableListOf<SpeakTestSubmitItem>()

    /**
     * A failed response or a null body gives an empty list. An exception is swallowed, so the
     * categories already shown stay as they are.
     */
    fun loadCategories() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val cats = ServiceLocator.speakTestApi.categories().let {
                    if (it.isSuccessful) it.body() else emptyList()
                } ?: emptyList()
                withContext(Dispatchers.Main) { setCategories(cats) }
            } catch (_: Exception) {}
        }
    }

    fun selectCategory(id: String) {
        uiState = uiState.copy(selectedCategory = id)
    }

    fun setDirection(d: String) { uiState = uiState.copy(direction = d) }
    /**
     * The range bounds are used only when the selected category has type "range", where they are
     * passed to the numbers request.
     */
    fun setRangeMin(v: Int) { uiState = uiState.copy(rangeMin = v) }
    fun setRangeMax(v: Int) { uiState = uiState.copy(rangeMax = v) }
    fun setFastMode(v: Boolean) { uiState = uiState.copy(fastMode = v) }

    // ── Drill engine ───────────────────────────────────────────────────────

    fun startDrill() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // If no category matches the selection, `cat` is null and the words branch runs
                // with the selected id.
                val cat = uiState.categories.firstOrNull { it.id == uiState.selectedCategory }
                val api = ServiceLocator.speakTestApi
                val pool = mutableListOf<SpeakTestWord>()
                if (cat?.type == "range") {
                    val resp = api.numbers(uiState.rangeMin, uiState.rangeMax)
                    val body = resp.body()
                    if (body != null) {
                        // Range items: prefer items[], fall back to words[].
                        val items = body.items.ifEmpty { body.words }
                        pool.addAll(items)
                    }
                } else {
                    val resp = api.words(uiState.selectedCategory)
                    val body = resp.body()
                    if (body != null) {
                        // Word items: prefer words[], fall back to items[].
                        val words = body.words.ifEmpty { body.items }
                        pool.addAll(words)
                    }
                }
                // Shuffling before publishing means each drill presents the same pool in a new
                // order.
                pool.shuffle()
                withContext(Dispatchers.Main) {
                    // The pool can be empty if the request returned no body; drilling is set
                    // regardless.
                    answers.clear()
                    // The index and both counters return to 0, so a new drill never carries scores
                    // over from the previous one.
                    uiState = uiState.copy(items = pool, currentIdx = 0, correctCount = 0, wrongCount = 0, drilling = true)
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Cancels any pending work and releases the recorder first, so a restart never overlaps an
     * older recording. The on-device recognizer is left for `startRecording`, which destroys it
     * before listening again. If the index is out of range, for example with an empty pool, the
     * method returns with no state change.
     */
    fun startCurrentItem(context: Context) {
        drillJob?.cancel(); autoRetryJob?.cancel()
        currentRecorder?.release(); currentRecorder = null
        val item = uiState.items.getOrNull(uiState.currentIdx) ?: return
        // The prompt text falls back to the number when English is blank. For example, english ""
        // with number 42 gives "42", and neither one gives "".
        val enText = item.english.ifBlank { item.number?.toString() ?: "" }
        val direction = uiState.direction
        // The status is set before launching, so the screen shows the listening state and clears
        // the old result at once.
        uiState = uiState.copy(status = "🔊 Listen...", isRecNow = false, lastResult = null)
        drillJob = viewModelScope.launch(Dispatchers.IO) {
            // Prompt, beep and recording (StartCurrentItem.kt); recording begins only after the
            // prompt has finished playing, and runs on Main because it writes uiState.
            startCurrentItem(direction, context, enText, item)
        }
    }

    // TTS helper (wraps onDone for coroutine) - delegates to ServiceLocator.conversationRepository
    internal suspend fun playTTS(context: Context, spoken: String, voice: String?, speed: Float) {
        // Returns without playing if the request fails or the audio is blank. Otherwise it decodes
        // the base64 audio into a cache file and suspends until playback completes, so a caller
        // awaiting it resumes only after the prompt ends. Cancelling the caller stops the audio.
        val r = ServiceLocator.conversationRepository.tts(spoken, speed, voice)
        if (!r.isSuccess) return
        val audio = r.getOrNull()?.audio
        if (audio.isNullOrBlank()) return
        val bytes = Base64.getDecoder().decode(audio)
        // The file name comes from the text's hash, so replaying the same text overwrites the same
        // file. A negative hash just puts a minus sign in the name.
        val f = File(context.cacheDir, "st_tts_${spoken.hashCode()}.mp3")
        f.writeBytes(bytes)
        suspendCancellableCoroutine<Unit> { cont ->
            AudioPlayer.playFile(f.absolutePath, true, onComplete = PlayTtsResume(cont))
            cont.invokeOnCancellation(PlayTtsStopAudio)
        }
    }

    private var currentOnDeviceStt: OnDeviceSpeechRecognizer? = null

    /**
     * Only one capture source is held at a time: the previous recorder and recognizer are both
     * dropped before a new one starts.
     */
    internal fun startRecording(context: Context, item: SpeakTestWord) {
        currentRecorder?.release(); currentOnDeviceStt?.destroy()
        currentOnDeviceStt = null; currentRecorder = null
        val enText = item.english.ifBlank { item.number?.toString() ?: "" }
        val direction = uiState.direction

        // Determine STT mode: on-device recognition or API recording
        val useOnDevice = sttProvider == "ondevice" && item.chinese.trim().length > 1

        // On-device recognition needs the "ondevice" setting and more than one Chinese character
        // after trimming. For example, an item whose Chinese is a single character goes to API
        // recording instead.
        if (useOnDevice) {
            // With "en2cn" the learner speaks Chinese, so the recognizer listens for zh-CN and
            // expects the Chinese text. Any other direction expects the English or number text.
            val onDeviceLang = if (direction == "en2cn") "zh-CN" else "en-US"
            val expectedText = if (direction == "en2cn") item.chinese else enText
            val onDeviceStt = OnDeviceSpeechRecognizer(context)
            currentOnDeviceStt = onDeviceStt
            uiState = uiState.copy(isRecNow = true, currentRms = 0f)
            // Scored by RecordingResultHandler: number words and digits by value, other text by
            // match or the server's pronunciation check.
            onDeviceStt.startListening(
                language = onDeviceLang,
                onResult = RecordingResultHandler(expectedText, direction, item, this, context, enText),
                onError = { err ->
                    // "No speech detected" = user was silent → auto-retry, not fatal
                    val isNoSpeech = err == "No speech detected" || err == "Speech timeout"
                    if (isNoSpeech && consecutiveRetries < 8) {
                        // Silence restarts the item after 1.5 s, up to 8 times in a row. The ninth
                        // silence, like any other error, is shown through `showRecordingError`.
                        consecutiveRetries++
                        uiState = uiState.copy(status = "🎤 Retry $consecutiveRetries/8...")
                        autoRetryJob = viewModelScope.launch {
                            delay(1500)
                            startCurrentItem(context)
                        }
                    } else {
                        viewModelScope.launch(Dispatchers.Main) {
                            showRecordingError(this@SpeakTestViewModel, err)
                        }
                    }
                },
                onFallback = SwitchToCloudRecognition(context, this, item),
                onAudioLevel = { rms ->
                    val now = System.currentTimeMillis()
                    if (now - uiState.currentRmsTime > 250) {
                        // Level callbacks are throttled to one state change per 250 ms. For
                        // example, with the last update at 1000 ms, a callback at 1200 is dropped
                        // and one at 1260 is applied.
                        uiState = uiState.copy(currentRms = rms, currentRmsTime = now)
                    }
                },
            )
        } else {
            // API recording mode
            val recMgr = RecordingManager(context)
            // Kept in `currentRecorder` so that skip, retry, stop and `onCleared` can release it.
            currentRecorder = recMgr
            recMgr.startRecording { base64Audio ->
                // Tracked, so skip, retry and stop drop a late result and its advance.
                autoRetryJob = viewModelScope.launch(Dispatchers.IO) {
                    // Scored by the server (RecordingAnalysis.kt): pronunciation for Chinese,
                    // transcription and number words for English.
                    analyzeRecording(base64Audio, item, enText, context)
                }
            }
        }
    }

    /**
     * On a pass, it plays the acknowledge tone, counts a correct answer and advances after 1.5 s.
     * On a fail, it counts a wrong answer for every failed attempt, so one item can add several.
     * In fast mode it restarts the item after 1.5 s until the retry cap; otherwise it waits for
     * the user to retry or skip.
     */
    internal fun handleOnDeviceResult(context: Context, passed: Boolean, studentSaid: String, passMsg: String, failMsg: String) {
        uiState = uiState.copy(status = "⏳ Analyzing...", isRecNow = false)
        if (passed) {
            toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
            uiState = uiState.copy(correctCount = uiState.correctCount + 1,
                status = "✅ Nailed it!",
                lastResult = SpeakTestResultData(true, studentSaid, passMsg))
            // advanceOrStop only moves the index; it does not start playback or recording for the
            // next item. Skip, retry and stop cancel the pending advance.
            autoRetryJob = viewModelScope.launch {
                delay(1500)
                advanceOrStop()
            }
        } else {
            toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
            uiState = uiState.copy(wrongCount = uiState.wrongCount + 1,
                status = "🔄 Try again",
                lastResult = SpeakTestResultData(false, studentSaid, failMsg))
            if (uiState.fastMode && consecutiveRetries < 8) {
                consecutiveRetries++
                autoRetryJob = viewModelScope.launch {
                    delay(1500)
                    startCurrentItem(context)
                }
            }
        }
    }

    /**
     * Records the current item's answer before moving on. For example, with 10 items and index 9,
     * 10 >= 10, so the drill ends and the results are submitted.
     */
    internal suspend fun advanceOrStop() {
        consecutiveRetries = 0
        recordAnswer()
        if (uiState.currentIdx + 1 >= uiState.items.size) {
            uiState = uiState.copy(drilling = false)
            submitResults()
        } else {
            uiState = uiState.copy(currentIdx = uiState.currentIdx + 1, status = "", lastResult = null)
        }
    }

    /**
     * Works like `advanceOrStop` but cancels all pending work first. The recorded answer is
     * whatever was last heard, which may come from a failed attempt or be empty.
     */
    fun skipCurrent() {
        drillJob?.cancel(); autoRetryJob?.cancel(); consecutiveRetries = 0
        currentRecorder?.release(); currentRecorder = null
        currentOnDeviceStt?.destroy(); currentOnDeviceStt = null
        recordAnswer()
        if (uiState.currentIdx + 1 >= uiState.items.size) {
            uiState = uiState.copy(drilling = false)
            submitResults()
        } else {
            uiState = uiState.copy(currentIdx = uiState.currentIdx + 1, status = "", lastResult = null)
        }
    }

    /**
     * Resetting the counter gives a manual retry a fresh allowance of 8 automatic restarts. With
     * no current item, nothing is started.
     */
    fun retryCurrent(context: Context) {
        drillJob?.cancel(); autoRetryJob?.cancel(); consecutiveRetries = 0
        currentRecorder?.release(); currentRecorder = null
        currentOnDeviceStt?.destroy(); currentOnDeviceStt = null
        uiState.items.getOrNull(uiState.currentIdx) ?: return
        uiState = uiState.copy(status = "", lastResult = null)
        startCurrentItem(context)
    }

    /**
     * Replays the current item at 0.80 speed with the default voice. This job is not stored, so
     * skip and stop do not cancel it.
     */
    fun listen(context: Context) {
        val item = uiState.items.getOrNull(uiState.currentIdx) ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val spoken = if (uiState.direction == "en2cn") item.chinese
                        else item.english.ifBlank { item.number?.toString() ?: "" }
            playTTS(context, spoken, voice = null, speed = 0.80f)
        }
    }

    /**
     * Stopping neither records an answer nor submits. `answers` keeps its entries until the next
     * `startDrill` clears it.
     */
    fun stopDrill() {
        drillJob?.cancel(); autoRetryJob?.cancel()
        currentRecorder?.release(); currentRecorder = null
        currentOnDeviceStt?.destroy(); currentOnDeviceStt = null
        uiState = uiState.copy(drilling = false, isRecNow = false)
    }

    /**
     * `toList` copies the answers before the network call. A null body, meaning a refused request,
     * and an exception both end on `applySubmitFinish` on Main.
     */
    fun submitResults() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val items = answers.toList()
                val resp = ServiceLocator.speakTestApi.submit(SpeakTestSubmitRequest(items))
                val body = resp.body()
                withContext(Dispatchers.Main) {
                    // A refused submit (e.g. the daily limit) still ends the drill on its summary.
                    if (body != null) applySubmitSuccess(body) else applySubmitFinish()
                }
            } catch (_: Exception) {
                withContext(Dispatchers.Main) { applySubmitFinish() }
            }
        }
    }

    fun reset() {
        // Keeps the loaded categories so the selection screen needs no reload; every other field
        // returns to its default.
        uiState = SpeakTestUiState(categories = uiState.categories)
    }

    /** Keeps the current item's expected answer and what was last heard for it. */
    private fun recordAnswer() {
        // The expected text follows the direction: Chinese for "en2cn", otherwise English with the
        // number fallback. With no current item, nothing is added.
        val item = uiState.items.getOrNull(uiState.currentIdx) ?: return
        val expected = if (uiState.direction == "en2cn") item.chinese else item.english.ifBlank { item.number?.toString() ?: "" }
        answers.add(SpeakTestSubmitItem(expected, uiState.lastResult?.studentSaid.orEmpty()))
    }

    override fun onCleared() {
        drillJob?.cancel(); autoRetryJob?.cancel()
        currentRecorder?.release(); currentRecorder = null
        currentOnDeviceStt?.destroy(); currentOnDeviceStt = null
        // Releases the tone generator only if it was created, so clearing never builds one just to
        // free it.
        if (toneGenLazy.isInitialized()) toneGen.release()
    }

}
