/*
 * Holds, as one immutable value, the state a speaking-test screen shows: the categories and
 * selection, the word list with its position and tallies, recording and audio level, and the last
 * result and submission.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import chat.ailingo.nativeapp.data.model.SpeakTestCategory
import chat.ailingo.nativeapp.data.model.SpeakTestSubmitResponse
import chat.ailingo.nativeapp.data.model.SpeakTestWord

/**
 * The defaults describe a fresh session: no items, index and both counts at zero, not recording or
 * submitted, fast mode on, and a range of 0 to 20.
 */
data class SpeakTestUiState(
    val categories: List<SpeakTestCategory> = emptyList(),
    val selectedCategory: String = "numbers",
    val direction: String = "en2cn",
    val rangeMin: Int = 0,
    val rangeMax: Int = 20,
    val drilling: Boolean = false,
    val items: List<SpeakTestWord> = emptyList(),
    val currentIdx: Int = 0,
    val correctCount: Int = 0,
    val wrongCount: Int = 0,
    val status: String = "",
    val isRecNow: Boolean = false,
    val lastResult: SpeakTestResultData? = null,
    val submitted: Boolean = false,
    val submitResult: SpeakTestSubmitResponse? = null,
    val fastMode: Boolean = true,
    val currentRms: Float = 0f,
    val currentRmsTime: Long = 0L,
)
