/*
 * Reports a failed attempt by showing the exception message for two seconds, then clears the
 * feedback and status text and either starts the next unanswered phrase or marks the test
 * complete. Every state holder it receives is passed on unchanged to playAndRecord, so the next
 * attempt keeps updating the same UI state.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import chat.ailingo.nativeapp.data.model.PhraseSchema

suspend fun testMeErrorAttempt(
    e: Exception,
    phrases: List<PhraseSchema>,
    testMeFeedback: androidx.compose.runtime.MutableState<String>,
    testMeStatus: androidx.compose.runtime.MutableState<String>,
    testMeCorrectSet: androidx.compose.runtime.MutableState<MutableSet<Int>>,
    recordingManager: chat.ailingo.nativeapp.ui.components.RecordingManager,
    scope: kotlinx.coroutines.CoroutineScope,
    testMeComplete: androidx.compose.runtime.MutableState<Boolean>,
    playJob: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>,
    activePlayer: androidx.compose.runtime.MutableState<android.media.MediaPlayer?>,
    isRecording: androidx.compose.runtime.MutableState<Boolean>,
    context: android.content.Context,
    onDeviceStt: chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer,
    sttProvider: androidx.compose.runtime.MutableState<String>,
    viewModel: LessonDetailViewModel,
    testMeConsecutiveFails: androidx.compose.runtime.MutableIntState,
    testMeSkipAvailable: androidx.compose.runtime.MutableState<Boolean>,
    testMeRetry: androidx.compose.runtime.MutableState<Boolean>,
    testMeMistake: androidx.compose.runtime.MutableState<Boolean>,
    lastRmsTime: androidx.compose.runtime.MutableLongState,
    currentRms: androidx.compose.runtime.MutableFloatState
) {
    testMeFeedback.value = "❌ ${e.message}"
    // Suspends so the error stays on screen before being cleared; if the calling scope is
    // cancelled during this wait, nothing after it runs.
    kotlinx.coroutines.delay(2000)
    testMeFeedback.value = ""
    testMeStatus.value = ""
    // Continue with the first phrase not yet answered correctly, or finish the test
    val next = phrases.indices.firstOrNull { it !in testMeCorrectSet.value }
    if (next != null) {
        playAndRecord(phrases, recordingManager, scope, playJob, activePlayer, isRecording, testMeStatus, context, onDeviceStt, sttProvider, viewModel, testMeCorrectSet, testMeConsecutiveFails, testMeSkipAvailable, testMeFeedback, testMeRetry, testMeMistake, testMeComplete, lastRmsTime, currentRms, next)
    } else {
        // Reached only when every index is already in the correct set.
        testMeComplete.value = true
    }
}
