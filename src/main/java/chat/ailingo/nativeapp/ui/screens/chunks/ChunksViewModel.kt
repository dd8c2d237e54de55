/*
 * Runs a Chinese chunk trainer with three modes: browsing, a multiple-choice quiz and spoken
 * practice, all drawn from the chunk list that load puts into uiState. startQuiz and startSpeak
 * each build a shuffled pool from that list, filtered by selectedCategory. quizAnswer scores an
 * answer, then moves to the next item after a pause. Spoken practice is a chain: showSpeakCard
 * plays prompts with fixed delays, a chime callback calls startRecording, the result is graded by
 * practicePronunciation, and a pass calls showSpeakCard for the next card. speakAborted and
 * speakCurrentId are shared stop signals that every step of the chain checks.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

import android.content.Context
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.ChunkItem
import chat.ailingo.nativeapp.data.repository.ChunksRepository
import chat.ailingo.nativeapp.data.repository.ConversationRepository
import chat.ailingo.nativeapp.data.repository.LessonsRepository
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChunksViewModel(
    private val chunksRepository: ChunksRepository,
    internal val conversationRepository: ConversationRepository,
    private val lessonsRepository: LessonsRepository
) : ViewModel() {

    /**
     * Every update replaces the whole state with a copy, so each assignment hands Compose readers
     * a new snapshot instead of changing fields in place.
     */
    var uiState by mutableStateOf(ChunksUiState()); internal set

    /**
     * startQuiz and startSpeak switch this to "quiz" and "speak", but only when their pool is
     * non-empty.
     */
    var mode by mutableStateOf("browse") // browse | quiz | speak

    /**
     * Filters compare lowercased text, so "Food" matches a chunk in category "food"; chunks with a
     * null category appear only under the empty (all) selection.
     */
    var selectedCategory by mutableStateOf("") // "" = ALL

    var showCategoryMenu by mutableStateOf(false)

    private var mediaPlayer: MediaPlayer? = null

    // Recording
    var recordingManager by mutableStateOf<RecordingManager?>(null); internal set
    /**
     * True from the start of any recording route until its result callback runs or stopRecording
     * is called.
     */
    var isRecording by mutableStateOf(false); internal set

    // Speak mode state
    internal var speakAborted = false
    /**
     * Generation counter for the speak chain: each card run captures the current value and returns
     * at its next checkpoint once the counter has moved on, so a superseded card never records or
     * advances.
     */
    internal var speakCurrentId = 0

    /**
     * A failed fetch becomes an empty list through getOrNull, so failure shows an empty screen
     * rather than an error; isLoading is cleared on every path, including thrown exceptions.
     */
    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val chunks = chunksRepository.listChunks().getOrNull() ?: emptyList()
                val categories = chunksRepository.getCategories().getOrNull() ?: emptyList()

                // Only the browse data is replaced; quiz and speak lists built earlier keep the
                // chunks they were built from.
                uiState = uiState.copy(isLoading = false, chunks = chunks, categories = categories)
            } catch (e: Exception) {
                uiState = uiState.copy(isLoading = false)
            }
        }
    }

    /**
     * Kept so callbacks that run later, such as the chime's, can start recording; startSpeak,
     * speakTryAgain and speakSkip set it.
     */
    internal var appContext: Context? = null

    internal fun playAudioFile(file: File) {
        AudioPlayer.playFile(file.absolutePath, true)
    }


    /**
     * Plays a 200 ms tone at volume 50 (range 0 to 100) and calls onDone on the main thread 450 ms
     * later. If the ToneGenerator cannot be created, onDone still runs after the same delay, so
     * the speak flow goes on to recording without the sound.
     */
    private fun playChime(onDone: () -> Unit) {
        try {
            val toneGen = ToneGenerator(android.media.AudioManager.STREAM_MUSIC, 50)
            toneGen.startTone(ToneGenerator.TONE_PROP_ACK, 200)
            Handler(Looper.getMainLooper()).postDelayed({
                toneGen.release()
                onDone()
            }, 450)
        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).postDelayed(onDone, 450)
        }
    }

    // ═══ CUSTOM CHUNKS ═══

    fun generateChunks(topic: String) {
        // A blank topic is ignored.
        if (topic.isBlank()) return
        viewModelScope.launch(Dispatchers.IO) {
            chunksRepository.bulkGenerate(topic)
            // Runs whatever bulkGenerate returned, so the list is reloaded even when generation
            // failed; load starts its own coroutine.
            load()
        }
    }

    // ═══ QUIZ MODE ═══

    fun startQuiz() {
        val pool = if (selectedCategory.isBlank()) {
            uiState.chunks
        } else {
            uiState.chunks.filter { it.category?.lowercase() == selectedCategory.lowercase() }
        }
        if (pool.isEmpty()) return
        // Caps a round at 20 random items: a pool of 7 gives 7 questions, a pool of 50 gives 20.
        val items = pool.shuffled().take(minOf(20, pool.size))
        uiState = uiState.copy(quizItems = items, quizIdx = 0, quizCorrect = 0, quizResult = "", quizDisabled = false)
        mode = "quiz"
    }

    /**
     * Distractors come only from the current quiz items, never from the full chunk list, and any
     * item with the same English text as the answer is excluded. With 2 quiz items there are only
     * 2 options. Each call shuffles again, so a caller needs to hold the result to keep buttons in
     * a stable order. Once quizIdx passes the end, the list is empty.
     */
    fun getQuizOptions(): List<ChunkItem> {
        if (uiState.quizIdx >= uiState.quizItems.size) return emptyList()
        val correct = uiState.quizItems[uiState.quizIdx]
        val others = uiState.quizItems.filter { it.english != correct.english }.shuffled().take(3)
        return (listOf(correct) + others).shuffled()
    }

    fun quizAnswer(selectedEnglish: String) {
        // Blocks repeated taps during the 1.5 s feedback pause.
        if (uiState.quizDisabled) return
        val correct = uiState.quizItems.getOrNull(uiState.quizIdx) ?: return
        // A chunk with null English is compared as an empty string.
        val isCorrect = selectedEnglish == (correct.english ?: "")
        val newCorrect = if (isCorrect) uiState.quizCorrect + 1 else uiState.quizCorrect
        // A wrong answer shows the correct English meaning.
        val newResult = if (isCorrect) "✅ Correct!" else "❌ ${correct.english}"

        uiState = uiState.copy(quizCorrect = newCorrect, quizResult = newResult, quizDisabled = true)

        if (isCorrect) {
            viewModelScope.launch(Dispatchers.IO) {
                awardChunkQuizXp()
            }
        }

        // After 1500 ms the index moves forward. On the last item it reaches the list size with
        // quizDisabled left true, which is the finished state: with 20 items, answering index 19
        // leaves quizIdx at 20.
        viewModelScope.launch {
            delay(1500)
            val nextIdx = uiState.quizIdx + 1
            if (nextIdx >= uiState.quizItems.size) {
                uiState = uiState.copy(quizIdx = nextIdx, quizResult = "")
            } else {
                uiState = uiState.copy(quizIdx = nextIdx, quizResult = "", quizDisabled = false)
            }
        }
    }

    // ═══ SPEAK MODE ═══

    fun startSpeak(context: Context) {
        appContext = context
        val pool = if (selectedCategory.isBlank()) {
            uiState.chunks
        } else {
            uiState.chunks.filter { it.category?.lowercase() == selectedCategory.lowercase() }
        }
        if (pool.isEmpty()) return
        // Unlike the quiz, a speak session uses the whole filtered pool, with no cap.
        val items = pool.shuffled()
        uiState = uiState.copy(
            speakItems = items,
            speakIdx = 0,
            speakCorrect = 0,
            speakWrong = 0,
            speakStatus = "",
            speakResult = "",
            speakPhase = ""
        )
        mode = "speak"
        speakAborted = false
        // Clears the skip pause and advances the generation, so any card chain from an earlier
        // session stops at its next checkpoint.
        speakCurrentId += 1

        val currentId = speakCurrentId

        viewModelScope.launch {
            showSpeakCard(items, 0, currentId)
        }
    }

    /**
     * Runs on the main dispatcher of viewModelScope. Each delay is followed by a check, so
     * stopping or skipping takes effect at the next step. It returns as soon as the chime is
     * scheduled; recording starts about 450 ms later from the callback.
     */
    internal suspend fun showSpeakCard(items: List<ChunkItem>, index: Int, id: Int) {
        if (index >= items.size) return
        val item = items[index]

        // For index 2 of 10 items, the phase reads "🎧 3 / 10".
        uiState = uiState.copy(
            speakResult = "",
            speakStatus = "",
            speakPhase = "🎧 ${index + 1} / ${items.size}"
        )

        if (speakAborted || speakCurrentId != id) return

        // Step 1: Speak chunk
        uiState = uiState.copy(speakStatus = "🔊 Speaking the chunk...")
        // speakChunk returns once playback has started. The fixed delays that follow stand in for
        // the playback length.
        speakChunk(item.chinese)

        delay(1500)
        if (speakAborted || speakCurrentId != id) return

        // Step 2: Speak English meaning
        uiState = uiState.copy(speakStatus = "📖 English meaning...")
        speakEnglish("This means: ${item.english}")

        delay(2000)
        if (speakAborted || speakCurrentId != id) return

        // Step 3: Prompt user (only first time)
        if (index == 0) {
            uiState = uiState.copy(speakStatus = "🗣️ Now you say it...")
            speakEnglish("Now you say it in Chinese.")
            delay(1500)
            if (speakAborted || speakCurrentId != id) return
        }

        // Step 4: Chime + ask user
        uiState = uiState.copy(speakStatus = "🔔 Listen for the chime...")
        playChime {
            // Chime done — ready to record
            if (!speakAborted && speakCurrentId == id) {
                appContext?.let { startRecording(it) }
            }
        }
        // Recording will start after chime via callback

    }

    /**
     * The item is read from uiState.speakIdx, not from the card index passed to showSpeakCard. A
     * single-character chunk such as "好" always goes to the audio recording route, even when the
     * provider is "ondevice". Each recording stops after at most 3000 ms.
     */
    internal fun startRecording(context: Context) {
        val currentItem = uiState.speakItems.getOrNull(uiState.speakIdx)
        val isSingleCharacter = currentItem?.chinese?.trim()?.length == 1

        if (sttProvider == "ondevice" && !isSingleCharacter) {
            if (onDeviceStt == null) {
                // Created once, then reused by later cards; onCleared destroys it.
                onDeviceStt = OnDeviceSpeechRecognizer(context)
            }
            if (onDeviceStt!!.isAvailable) {
                isRecording = true
                onDeviceStt!!.startListening(
                    "zh-CN",
                    onResult = { text ->
                        isRecording = false
                        if (text.isBlank()) {
                            // An empty recognition result shows a retry prompt and does not count
                            // as a wrong answer.
                            uiState = uiState.copy(
                                speakStatus = "🔄 Try again",
                                speakResult = "❌ No speech detected"
                            )
                        } else {
                            processOnDeviceSpeakResult(text)
                        }
                    },
                    onError = { err ->
                        isRecording = false
                        MainScope().launch(Dispatchers.Main) {
                            uiState = uiState.copy(
                                speakStatus = "🔄 Try again",
                                speakResult = "❌ $err"
                            )
                        }
                    },
                    onFallback = {
                        // On-device recognition could not start: record for the cloud instead
                        recordingManager = RecordingManager(context)
                        isRecording = true
                        recordingManager?.startRecording(maxDurationMs = 3000) { base64 ->
                            isRecording = false
                            processSpeakResult(base64)
                        }
                    }
                )
            } else {
                // On-device recognition is unavailable, so audio is recorded and sent to the
                // server, as on the cloud route.
                recordingManager = RecordingManager(context)
                isRecording = true

                recordingManager?.startRecording(maxDurationMs = 3000) { base64 ->
                    isRecording = false
                    processSpeakResult(base64)
                }
            }
        } else {
            // Use RecordingManager as default and fallback
            recordingManager = RecordingManager(context)
            isRecording = true

            recordingManager?.startRecording(maxDurationMs = 3000) { base64 ->
                isRecording = false
                processSpeakResult(base64)
            }
        }
    }

    /**
     * Clears the flag at once, whatever stopManually then does with the recording callback.
     */
    fun stopRecording() {
        recordingManager?.stopManually()
        isRecording = false
    }

    /**
     * Stays "cloud" until loadSttProvider finishes; any value other than "ondevice" uses audio
     * recording.
     */
    var sttProvider by mutableStateOf("cloud"); private set
    private var onDeviceStt: OnDeviceSpeechRecognizer? = null

    fun loadSttProvider() {
        viewModelScope.launch(Dispatchers.IO) {
            sttProvider = ServiceLocator.tokenManager.getSttProvider()
        }
    }

    /**
     * A chunk passes when the server marks it passed or its similarity is at least 60, so 59.5
     * fails and 60 passes. A failed request gives null data and counts as wrong. Returns early
     * while a skip pause is active.
     */
    internal fun processSpeakResult(base64: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (speakAborted) return@launch
            uiState = uiState.copy(speakStatus = "⏳ Analyzing...")

            try {
                val item = uiState.speakItems.getOrNull(uiState.speakIdx) ?: return@launch
                val result = lessonsRepository.practicePronunciation(
                    audio = base64,
                    targetChinese = item.chinese,
                    targetPinyin = item.pinyin ?: ""
                )
                val data = result.getOrNull()
                val passed = data?.passed == true || (data?.similarityScore ?: 0f) >= 60f

                withContext(Dispatchers.Main) {
                    if (passed) {
                        val newScore = uiState.speakCorrect + 1
                        uiState = uiState.copy(
                            speakCorrect = newScore,
                            speakStatus = "$newScore pts",
                            speakResult = "✅"
                        )
                        // XP is awarded in its own coroutine so the 1 s pause showing ✅ is not
                        // held up.
                        viewModelScope.launch(Dispatchers.IO) { speakAwardXp() }
                        delay(1000)
                        uiState = uiState.copy(speakResult = "")
                        val nextIdx = uiState.speakIdx + 1
                        if (nextIdx >= uiState.speakItems.size) {
                            // After the last card the phase shows the final tally, for example "🎉
                            // 8 / 10", and no further card starts.
                            uiState = uiState.copy(speakPhase = "🎉 ${uiState.speakCorrect} / ${uiState.speakItems.size}")
                        } else {
                            val items = uiState.speakItems
                            uiState = uiState.copy(speakIdx = nextIdx)
                            viewModelScope.launch {
                                // Advancing the generation before showing the next card stops any
                                // older chain still waiting.
                                speakCurrentId += 1
                                showSpeakCard(items, nextIdx, speakCurrentId)
                            }
                        }
                    } else {
                        // A miss only updates the counts; the same card stays until the user calls
                        // speakTryAgain or speakSkip.
                        uiState = uiState.copy(speakWrong = uiState.speakWrong + 1, speakResult = "❌")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Exceptions show their message; the card does not advance.
                    uiState = uiState.copy(speakResult = "❌ ${e.message.orEmpty()}")
                }
            }
        }
    }

    /**
     * Grades the same way as processSpeakResult, but sends the recognized text with empty audio.
     */
    private fun processOnDeviceSpeakResult(text: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (speakAborted) return@launch
            val item = uiState.speakItems.getOrNull(uiState.speakIdx) ?: return@launch
            val recognized = text.trim()

            try {
                // No audio is sent: the server compares the recognized text instead
                val result = lessonsRepository.practicePronunciation(
                    audio = "",
                    targetChinese = item.chinese,
                    targetPinyin = item.pinyin ?: "",
                    text = recognized
                )
                val data = result.getOrNull()
                val passed = data?.passed == true || (data?.similarityScore ?: 0f) >= 60f

                withContext(Dispatchers.Main) {
                    if (passed) {
                        val newScore = uiState.speakCorrect + 1
                        uiState = uiState.copy(
                            speakCorrect = newScore,
                            speakStatus = "$newScore pts",
                            speakResult = "✅"
                        )
                        viewModelScope.launch(Dispatchers.IO) { speakAwardXp() }
                        delay(1000)
                        uiState = uiState.copy(speakResult = "")
                        val nextIdx = uiState.speakIdx + 1
                        if (nextIdx >= uiState.speakItems.size) {
                            uiState = uiState.copy(speakPhase = "🎉 ${uiState.speakCorrect} / ${uiState.speakItems.size}")
                        } else {
                            val items = uiState.speakItems
                            uiState = uiState.copy(speakIdx = nextIdx)
                            viewModelScope.launch {
                                speakCurrentId += 1
                                showSpeakCard(items, nextIdx, speakCurrentId)
                            }
                        }
                    } else {
                        uiState = uiState.copy(speakWrong = uiState.speakWrong + 1, speakResult = "❌")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    uiState = uiState.copy(speakResult = "❌ ${e.message.orEmpty()}")
                }
            }
        }
    }

    /**
     * Retries the current card: speakIdx and the generation stay the same. Unlike the card chain,
     * the chime callback here records without checking speakAborted.
     */
    fun speakTryAgain(context: Context) {
        appContext = context
        uiState = uiState.copy(
            speakResult = "",
            speakStatus = "🔔 Listen for the chime..."
        )
        playChime {
            startRecording(appContext!!)
        }
    }

    fun speakSkip(context: Context) {
        appContext = context
        val nextIdx = uiState.speakIdx + 1
        // On the last card this does nothing, so a skip can never go past the end.
        if (nextIdx >= uiState.speakItems.size) return
        // The 100 ms pause lets pending checkpoints and result handlers see speakAborted and
        // return before the next card starts with a new generation.
        speakAborted = true
        viewModelScope.launch {
            delay(100)
            speakAborted = false
            uiState = uiState.copy(speakIdx = nextIdx)
            speakCurrentId += 1
            showSpeakCard(uiState.speakItems, nextIdx, speakCurrentId)
        }
    }

    private fun stopMediaPlayer() {
        AudioPlayer.stop()
    }

    override fun onCleared() {
        super.onCleared()
        stopMediaPlayer()
        // viewModelScope is cancelled here, but a pending chime Handler callback is not; setting
        // the flag stops it from starting a recording.
        speakAborted = true
        onDeviceStt?.destroy()
    }
}
