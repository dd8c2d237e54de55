/*
 * Drives a listening-practice screen by holding one immutable ListeningState in Compose state and
 * replacing it with a modified copy on every user action, so the UI recomposes. generate fetches
 * an exercise from CoreRepository and seeds either per-question answers (-1 meaning unanswered) or
 * dictation inputs. The user fills these through setAnswer, setDictInput, setDictationText or
 * transcribeDictation, and check sends them with the exercise content for grading. Network and
 * audio work run on Dispatchers.IO, and every state write from those coroutines switches back to
 * Dispatchers.Main. Audio arrives as base64 strings, is written to a temporary mp3 and handed to
 * AudioPlayer, which is stopped when the ViewModel is cleared.
 */
package chat.ailingo.nativeapp.ui.screens.listening

import android.media.MediaPlayer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.model.ListeningExercise
import chat.ailingo.nativeapp.data.repository.CoreRepository
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ListeningViewModel(private val coreRepository: CoreRepository) : ViewModel() {
    var state by mutableStateOf(ListeningState())
        private set

    private var player: MediaPlayer? = null

    /**
     * Changing the type drops the current exercise and result, because they belong to the old
     * type; level and speed changes keep them.
     */
    fun setType(t: String) { state = state.copy(exType = t, exercise = null, result = null) }
    fun setLevel(l: String) { state = state.copy(level = l) }
    fun setSpeed(s: Float) { state = state.copy(speed = s) }
    fun toggleTranscript() { state = state.copy(showTranscript = !state.showTranscript) }
    fun update(f: (ListeningState) -> ListeningState) { state = f(state) }

    /**
     * Pads the list with -1 up to index qi, so setAnswer(2, 1) on an empty list gives [-1, -1, 1];
     * a negative qi throws.
     */
    fun setAnswer(qi: Int, oi: Int) {
        val a = state.answers.toMutableList()
        while (a.size <= qi) a.add(-1)
        a[qi] = oi
        state = state.copy(answers = a)
    }

    /**
     * Same padding as setAnswer, but with empty strings for the missing inputs.
     */
    fun setDictInput(i: Int, text: String) {
        val d = state.dictInputs.toMutableList()
        while (d.size <= i) d.add("")
        d[i] = text
        state = state.copy(dictInputs = d)
    }

    /**
     * For dictation, every input must be non-blank, and an empty list passes. Otherwise there must
     * be at least one answer and none may still be -1.
     */
    fun allAnswered(): Boolean {
        val ex = state.exercise ?: return false
        return if (ex.type == "dictation") state.dictInputs.all { it.isNotBlank() }
        else state.answers.all { it >= 0 } && state.answers.isNotEmpty()
    }

    /**
     * Null or blank input plays nothing. Decode and file errors are swallowed, so a bad clip stays
     * silent. The speed is read when the coroutine runs, not when the call is made.
     */
    fun playAudio(b64: String?) {
        if (b64.isNullOrBlank()) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val bytes = android.util.Base64.decode(b64, android.util.Base64.DEFAULT)
                val tmp = java.io.File.createTempFile("listen", ".mp3")
                tmp.writeBytes(bytes)
                AudioPlayer.playFile(tmp.absolutePath, true, state.speed)
            } catch (_: Exception) {}
        }
    }

    // Dialogue: the whole recording, or one line's clip. Dictation: the sentence's clip.
    fun playDialogue(ex: ListeningExercise) = playAudio(ex.audioFull ?: ex.audio)
    /**
     * A missing list or an out-of-range index gives null, which playAudio ignores.
     */
    fun playLine(ex: ListeningExercise, i: Int) = playAudio(ex.lineAudios?.getOrNull(i))
    /**
     * Falls back to the exercise's single clip when there is no per-sentence clip for this index.
     */
    fun playSentence(ex: ListeningExercise, i: Int) = playAudio(ex.audios?.getOrNull(i) ?: ex.audio)

    fun generate() {
        // Resets everything before the request, so the UI shows loading and no answers carry over
        // from the previous exercise.
        state = state.copy(
            loading = true, exercise = null, answers = emptyList(),
            dictInputs = emptyList(), showTranscript = false, result = null
        )
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val ex = coreRepository.listeningGenerate(state.exType, state.level, state.speed).getOrThrow()
                // Multiple-choice exercises get one -1 per question, so three questions give [-1,
                // -1, -1]. Dictation starts with a single empty input.
                val answers = if (ex.type == "dictation") emptyList()
                    else List(ex.questions?.size ?: 0) { -1 }
                val dictInputs = if (ex.type == "dictation") listOf("") else emptyList()
                withContext(Dispatchers.Main) {
                    state = state.copy(loading = false, exercise = ex,
                        answers = answers, dictInputs = dictInputs)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { state = state.copy(loading = false, error = e.message) }
            }
        }
    }

    fun setRecording(qi: Int) { state = state.copy(recordingQuestion = qi) }

    /**
     * Typing clears both the recording marker and the transcription marker, ending any voice input
     * for the sentence.
     */
    fun setDictationText(sentenceIndex: Int, text: String) {
        val d = state.dictInputs.toMutableList()
        while (d.size <= sentenceIndex) d.add("")
        d[sentenceIndex] = text
        state = state.copy(dictInputs = d, recordingQuestion = -1, checkingSpoken = -1)
    }

    fun transcribeDictation(sentenceIndex: Int, audioB64: String) {
        // checkingSpoken marks which sentence is being transcribed. Both the success and the failure
        // paths reset it to -1.
        state = state.copy(recordingQuestion = -1, checkingSpoken = sentenceIndex)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val resp = ApiClient.conversationApi.transcribe(
                    chat.ailingo.nativeapp.data.model.VoiceRequest(
                        audio = audioB64, language = "zh")
                )
                // A missing response body yields empty text, which still overwrites that
                // sentence's input.
                val text = resp.body()?.text ?: ""
                withContext(Dispatchers.Main) {
                    val d = state.dictInputs.toMutableList()
                    while (d.size <= sentenceIndex) d.add("")
                    d[sentenceIndex] = text
                    state = state.copy(dictInputs = d, checkingSpoken = -1)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    state = state.copy(error = e.message, checkingSpoken = -1)
                }
            }
        }
    }

    fun check() {
        val ex = state.exercise ?: return
        state = state.copy(loading = true)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Builds the grading request; nullable exercise fields are sent as empty strings.
                val body = mutableMapOf<String, Any>("type" to ex.type)
                if (ex.type == "dictation") {
                    body["answers"] = state.dictInputs
                    // Only the sentences shown (one input each) are checked.
                    body["sentences"] = (ex.sentences ?: emptyList()).take(state.dictInputs.size).map { s ->
                        mapOf("chinese" to s.chinese, "pinyin" to (s.pinyin ?: ""), "english" to (s.english ?: ""))
                    }
                } else {
                    body["answers"] = state.answers
                    // Each question goes out with its options, correct index and explanation,
                    // alongside the user's answer indices.
                    body["questions"] = (ex.questions ?: emptyList()).map { q ->
                        mapOf(
                            "question_en" to (q.questionEn ?: ""), "question_cn" to (q.questionCn ?: ""),
                            "options" to (q.options ?: emptyList()).map { o -> mapOf("text" to o.text, "pinyin" to (o.pinyin ?: "")) },
                            "correct" to q.correct, "explanation" to (q.explanation ?: "")
                        )
                    }
                }
                val result = coreRepository.listeningCheck(body).getOrThrow()
                // A failed XP award is ignored, so the grading result is still shown.
                try { coreRepository.awardXp("listening") } catch (_: Exception) {}
                withContext(Dispatchers.Main) { state = state.copy(loading = false, result = result) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { state = state.copy(loading = false, error = e.message) }
            }
        }
    }

    override fun onCleared() {
        // Stops any playback still running when the screen's ViewModel goes away.
        AudioPlayer.stop()
        super.onCleared()
    }
}
