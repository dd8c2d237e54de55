/*
 * Scores one spoken attempt against a phrase at index idx and moves the test forward. A pass
 * records the index, saves progress and pauses, then clears the text and hands the first
 * unanswered index to playAndRecord, or marks the test complete when none is left. A miss sets the
 * mistake, retry and skip flags and returns without advancing.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import chat.ailingo.nativeapp.data.model.PhraseSchema

suspend fun testMeScoreAttempt(
    data: chat.ailingo.nativeapp.data.model.PronunciationResponse?,
    idx: Int, viewModel: LessonDetailViewModel, phrases: List<PhraseSchema>,
    phrase: PhraseSchema,
    testMeCorrectSet: androidx.compose.runtime.MutableState<MutableSet<Int>>,
    testMeConsecutiveFails: androidx.compose.runtime.MutableIntState,
    testMeSkipAvailable: androidx.compose.runtime.MutableState<Boolean>,
    testMeFeedback: androidx.compose.runtime.MutableState<String>,
    testMeRetry: androidx.compose.runtime.MutableState<Boolean>,
    testMeMistake: androidx.compose.runtime.MutableState<Boolean>,
    testMeStatus: androidx.compose.runtime.MutableState<String>,
    recordingManager: chat.ailingo.nativeapp.ui.components.RecordingManager,
    scope: kotlinx.coroutines.CoroutineScope,
    testMeComplete: androidx.compose.runtime.MutableState<Boolean>,
    playJob: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>,
    activePlayer: androidx.compose.runtime.MutableState<android.media.MediaPlayer?>,
    isRecording: androidx.compose.runtime.MutableState<Boolean>,
    context: android.content.Context,
    onDeviceStt: chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer,
    sttProvider: androidx.compose.runtime.MutableState<String>,
    lastRmsTime: androidx.compose.runtime.MutableLongState,
    currentRms: androidx.compose.runtime.MutableFloatState
) {
    // 60% similarity or more counts as correct; otherwise retry, with skip offered after three misses in a row
    if ((data?.similarityScore ?: 0f) >= 60f) {
        // Adds to the set already held in state rather than assigning a new set; saveProgress and
        // the next-index search below read this updated set.
        testMeCorrectSet.value.add(idx)
        testMeConsecutiveFails.value = 0
        testMeSkipAvailable.value = false
        // Null studentSaid shows "Good!"; toInt truncates, so a score of 72.9 shows as 72%.
        testMeFeedback.value = "✅ ${data?.studentSaid ?: "Good!"} (${data?.similarityScore?.toInt() ?: 0}%)"
        testMeRetry.value = false
        // The last argument stays true only if no miss has occurred, since testMeMistake is set on
        // any miss and is never reset here.
        viewModel.saveProgress(testMeCorrectSet.value.size, phrases.size, "test", testMeCorrectSet.value.toList(), !testMeMistake.value)
        // Keeps the success message visible before it is cleared below.
        kotlinx.coroutines.delay(1200)
    } else {
        testMeMistake.value = true
        testMeConsecutiveFails.value++
        testMeFeedback.value = "❌ ${data?.studentSaid ?: "?"} — ${phrase.pinyin} (${data?.similarityScore?.toInt() ?: 0}%)"
        testMeRetry.value = true
        // Two earlier misses in a row plus this one make the count 3 and enable skip; a pass
        // resets the count to 0.
        testMeSkipAvailable.value = testMeConsecutiveFails.value >= 3
        // Returns with the feedback still shown and the phrase not advanced.
        return
    }
    testMeFeedback.value = ""
    testMeStatus.value = ""
    // Continue with the first phrase not yet answered correctly, or finish the test
    val next = phrases.indices.firstOrNull { it !in testMeCorrectSet.value }
    if (next != null) {
        playAndRecord(phrases, recordingManager, scope, playJob, activePlayer, isRecording, testMeStatus, context, onDeviceStt, sttProvider, viewModel, testMeCorrectSet, testMeConsecutiveFails, testMeSkipAvailable, testMeFeedback, testMeRetry, testMeMistake, testMeComplete, lastRmsTime, currentRms, next)
    } else {
        testMeComplete.value = true
    }
}
