/*
 * Runs a pronunciation practice screen with two sections, tone reading and sound pairs, and sends
 * each attempt to the tone assessment API. Each submit method first marks its section as loading
 * and clears old output on the caller's thread. It then calls the API on the IO dispatcher and
 * writes the outcome back on the main dispatcher. Recorded attempts send base64 audio, while the
 * on-device variants send recognised text. After a success, loadScores (and loadProgress for
 * tones) refresh the server-side score maps and the per-syllable progress.
 */
package chat.ailingo.nativeapp.ui.screens.tones

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.model.PairScoreDetail
import chat.ailingo.nativeapp.data.model.SoundContrast
import chat.ailingo.nativeapp.data.model.SoundPairRequest
import chat.ailingo.nativeapp.data.model.ToneAllAtOnceRequest
import chat.ailingo.nativeapp.data.model.ToneScoreDetail
import chat.ailingo.nativeapp.data.model.ToneSyllableFamily
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SoundLabViewModel : ViewModel() {

    /**
     * A single immutable snapshot that is replaced through copy on every change. The setter is
     * private, so only this class mutates it, and each assignment lets Compose observe the new
     * value.
     */
    var uiState by mutableStateOf(SoundLabUiState())
        private set

    /**
     * Per-syllable tone scores from the server, replaced wholesale by loadScores. The map stays
     * empty until the first successful fetch.
     */
    var toneScores by mutableStateOf<Map<String, ToneScoreDetail>>(emptyMap())
        private set

    /**
     * Server-side pair scores. These are kept apart from uiState.pairState.pairScores, which only
     * holds results returned to this instance.
     */
    var pairScores by mutableStateOf<Map<String, PairScoreDetail>>(emptyMap())
        private set

    /**
     * Scores are fetched once at creation. Progress is not loaded here; it arrives only after a
     * tone submission or an explicit loadProgress call.
     */
    init {
        loadScores()
    }

    /**
     * If the response is unsuccessful or anything throws, the exception is swallowed and both maps
     * keep their previous contents.
     */
    fun loadScores() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val resp = ApiClient.toneAssessmentApi.getScores()
                if (resp.isSuccessful) {
                    val body = resp.body()!!
                    // Both maps are assigned in one main-thread block, so observers see them taken
                    // from the same response.
                    withContext(Dispatchers.Main) {
                        toneScores = body.toneScores
                        pairScores = body.pairScores
                    }
                }
            } catch (e: Exception) { }
        }
    }

    fun selectTab(tab: Int) {
        uiState = uiState.copy(selectedTab = tab)
    }

    /**
     * The flag is read when a request is built inside a coroutine, so it applies to requests built
     * after the toggle.
     */
    fun toggleFastMode() {
        uiState = uiState.copy(fastMode = !uiState.fastMode)
    }

    fun loadProgress() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val progress = ApiClient.toneAssessmentApi.getProgress()
                if (progress.isSuccessful) {
                    val data = progress.body() ?: return@launch
                    // If two entries share a syllable, associateBy keeps the later one. The
                    // resulting map replaces toneState.scores entirely rather than merging into
                    // it.
                    val map = data.syllables.associateBy { it.syllable }
                    withContext(Dispatchers.Main) {
                        uiState = uiState.copy(
                            toneState = uiState.toneState.copy(scores = map)
                        )
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /* ── Tone Reading ── */

    fun selectSyllable(family: ToneSyllableFamily) {
        // Output is cleared so results from the previous syllable are not shown under the new one.
        // isLoading is left unchanged.
        uiState = uiState.copy(
            toneState = uiState.toneState.copy(
                selectedSyllable = family,
                results = null,
                overallAccuracy = null,
                overallPassed = null,
                error = null,
            )
        )
    }

    /**
     * Keeps the selected syllable and only resets the result fields, so the same syllable can be
     * tried again.
     */
    fun clearToneResult() {
        uiState = uiState.copy(
            toneState = uiState.toneState.copy(
                results = null,
                overallAccuracy = null,
                overallPassed = null,
                error = null,
            )
        )
    }

    fun submitToneRecording(audioBase64: String) {
        // Blank audio is dropped before isLoading is set, so the UI never enters the submitting
        // state for it.
        if (audioBase64.isBlank()) return
        // This is set synchronously before the coroutine starts, so the loading state is visible
        // immediately and stale results or errors disappear.
        val ts = uiState.toneState.copy(isLoading = true, results = null, error = null)
        uiState = uiState.copy(toneState = ts)

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The syllable and fastMode are read from uiState when the coroutine runs, not
                // when the method was called.
                val req = ToneAllAtOnceRequest(
                    audioB64 = audioBase64,
                    syllable = uiState.toneState.selectedSyllable.syllable,
                    fastMode = uiState.fastMode,
                )
                val response = ApiClient.toneAssessmentApi.submitAllAtOnce(req)
                // A non-2xx reply becomes a readable error; for example, code 503 gives "Server
                // error (503)". Results stay null because they were cleared beforehand.
                if (!response.isSuccessful) {
                    withContext(Dispatchers.Main) {
                        uiState = uiState.copy(
                            toneState = uiState.toneState.copy(
                                isLoading = false,
                                error = "Server error (${response.code()})",
                            )
                        )
                    }
                    return@launch
                }
                val data = response.body() ?: return@launch
                withContext(Dispatchers.Main) {
                    uiState = uiState.copy(
                        toneState = uiState.toneState.copy(
                            isLoading = false,
                            results = data.results,
                            overallAccuracy = data.overallAccuracy,
                            overallPassed = data.overallPassed,
                        )
                    )
                }
                // Both refreshes launch their own coroutines after the results are shown, so a
                // failure in either leaves the displayed result untouched.
                loadProgress()
                loadScores()
            } catch (e: Exception) {
                // Any exception, including network failures, ends loading. Its message is shown,
                // falling back to a fixed text when the message is null.
                withContext(Dispatchers.Main) {
                    uiState = uiState.copy(
                        toneState = uiState.toneState.copy(
                            isLoading = false,
                            error = e.message ?: "Connection failed",
                        )
                    )
                }
            }
        }
    }

    /* ── Sound Pairs ── */

    fun selectPair(pair: SoundContrast, isFinal: Boolean) {
        // Only the current response and error are cleared. The accumulated pairScores map survives
        // switching pairs.
        uiState = uiState.copy(
            pairState = uiState.pairState.copy(
                selectedPair = pair,
                error = null,
                response = null,
            )
        )
    }

    fun clearPairResult() {
        uiState = uiState.copy(
            pairState = uiState.pairState.copy(
                error = null,
                response = null,
            )
        )
    }

    fun onDeviceToneResult(syllable: String, studentSaid: String) {
        // No-op
    }

    /**
     * Unlike submitToneRecording, there is no blank check, and the syllable comes from the
     * argument rather than the selected family. Recognised text is sent in place of audio.
     */
    fun submitToneRecordingOnDevice(syllable: String, studentSaid: String) {
        val ts = uiState.toneState.copy(isLoading = true, results = null, error = null)
        uiState = uiState.copy(toneState = ts)

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val req = ToneAllAtOnceRequest(
                    text = studentSaid,
                    syllable = syllable,
                    fastMode = uiState.fastMode,
                )
                val response = ApiClient.toneAssessmentApi.submitAllAtOnce(req)
                if (!response.isSuccessful) {
                    withContext(Dispatchers.Main) {
                        uiState = uiState.copy(
                            toneState = uiState.toneState.copy(
                                isLoading = false,
                                error = "Server error (${response.code()})",
                            )
                        )
                    }
                    return@launch
                }
                val data = response.body() ?: return@launch
                withContext(Dispatchers.Main) {
                    uiState = uiState.copy(
                        toneState = uiState.toneState.copy(
                            isLoading = false,
                            results = data.results,
                            overallAccuracy = data.overallAccuracy,
                            overallPassed = data.overallPassed,
                        )
                    )
                }
                loadProgress()
                loadScores()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    uiState = uiState.copy(
                        toneState = uiState.toneState.copy(
                            isLoading = false,
                            error = e.message ?: "Connection failed",
                        )
                    )
                }
            }
        }
    }

    fun onDevicePairResult(label: String, studentSaid: String) {
        // No-op
    }

    /**
     * The pair comes from the argument, not from pairState.selectedPair.
     */
    fun submitPairRecordingOnDevice(pair: SoundContrast, studentSaid: String) {
        val ps = uiState.pairState.copy(isLoading = true, error = null, response = null)
        uiState = uiState.copy(pairState = ps)

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // targetText comes from wordA only, while pinyin joins both words with a space;
                // for example, "ba" and "pa" become "ba pa".
                val req = SoundPairRequest(
                    studentSaid = studentSaid,
                    targetText = pair.wordA.targetText,
                    pinyin = "${pair.wordA.pinyin} ${pair.wordB.pinyin}",
                    fastMode = uiState.fastMode,
                )
                val response = ApiClient.toneAssessmentApi.checkPair(req)
                if (!response.isSuccessful) {
                    withContext(Dispatchers.Main) {
                        uiState = uiState.copy(
                            pairState = uiState.pairState.copy(
                                isLoading = false,
                                error = "Server error (${response.code()})",
                            )
                        )
                    }
                    return@launch
                }
                val data = response.body() ?: return@launch
                withContext(Dispatchers.Main) {
                    // The map is copied so pairState gets a new instance. Results are keyed by
                    // pair label, so a repeated attempt on the same pair replaces its earlier
                    // entry.
                    val newScores = uiState.pairState.pairScores.toMutableMap()
                    newScores[pair.label] = data
                    uiState = uiState.copy(
                        pairState = uiState.pairState.copy(
                            isLoading = false,
                            pairScores = newScores,
                            response = data,
                        )
                    )
                }
                // Only scores are refreshed here; tone progress is not reloaded after a pair
                // attempt.
                loadScores()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    uiState = uiState.copy(
                        pairState = uiState.pairState.copy(
                            isLoading = false,
                            error = e.message ?: "Connection failed",
                        )
                    )
                }
            }
        }
    }

    /**
     * Blank audio returns before the loading state is set, the same as in the tone path.
     */
    fun submitPairRecording(audioBase64: String) {
        if (audioBase64.isBlank()) return
        val ps = uiState.pairState.copy(isLoading = true, error = null, response = null)
        uiState = uiState.copy(pairState = ps)

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The selection is read once when the coroutine runs. The same pair therefore
                // supplies both the request fields and the label its result is stored under, even
                // if the selection changes meanwhile.
                val pair = uiState.pairState.selectedPair
                val req = SoundPairRequest(
                    audioBase64 = audioBase64,
                    targetText = pair.wordA.targetText,
                    pinyin = "${pair.wordA.pinyin} ${pair.wordB.pinyin}",
                    fastMode = uiState.fastMode,
                )
                val response = ApiClient.toneAssessmentApi.checkPair(req)
                // A failed status produces "Server error (code)" and stops, leaving response null
                // and pairScores unchanged.
                if (!response.isSuccessful) {
                    withContext(Dispatchers.Main) {
                        uiState = uiState.copy(
                            pairState = uiState.pairState.copy(
                                isLoading = false,
                                error = "Server error (${response.code()})",
                            )
                        )
                    }
                    return@launch
                }
                val data = response.body() ?: return@launch
                withContext(Dispatchers.Main) {
                    // This merges into the local result map in the same way as the on-device path,
                    // keyed by the label captured above.
                    val newScores = uiState.pairState.pairScores.toMutableMap()
                    newScores[pair.label] = data
                    uiState = uiState.copy(
                        pairState = uiState.pairState.copy(
                            isLoading = false,
                            pairScores = newScores,
                            response = data,
                        )
                    )
                }
                loadScores()
            } catch (e: Exception) {
                // Any exception clears loading and shows its message, or the fixed fallback text
                // when the message is null.
                withContext(Dispatchers.Main) {
                    uiState = uiState.copy(
                        pairState = uiState.pairState.copy(
                            isLoading = false,
                            error = e.message ?: "Connection failed",
                        )
                    )
                }
            }
        }
    }
}
