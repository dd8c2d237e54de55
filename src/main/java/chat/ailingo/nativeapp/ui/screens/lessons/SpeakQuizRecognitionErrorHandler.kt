/*
 * Handles a speech recognition failure for one quiz phrase by updating shared Compose state: it
 * stops recording, counts the failure, plays a negative tone and shows the error, then offers a
 * retry or a skip dialog.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.media.ToneGenerator
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SpeakQuizRecognitionErrorHandler(
    private val toneGen: ToneGenerator,
    private val idx: Int,
    private val isRecording: MutableState<Boolean>,
    private val failStreak: MutableIntState,
    private val hadMistake: MutableState<Boolean>,
    private val wrongTrigger: MutableIntState,
    private val feedback: MutableState<String>,
    private val status: MutableState<String>,
    private val pendingSkipIdx: MutableIntState,
    private val showSkipDialog: MutableState<Boolean>,
    private val showRetry: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(err: String) {
        isRecording.value = false
        // The check below reads this updated count, so starting from 0 the third call reaches 3
        // and opens the skip dialog.
        failStreak.intValue = failStreak.intValue + 1
        hadMistake.value = true
        wrongTrigger.intValue = wrongTrigger.intValue + 1
        toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
        feedback.value = "❌ $err"
        status.value = ""
        // After three failures in a row, offer to skip the phrase instead of retrying.
        if (failStreak.intValue >= 3) {
            // Retry is hidden whenever the skip dialog is raised.
            pendingSkipIdx.intValue = idx
            showSkipDialog.value = true
            showRetry.value = false
        } else {
            showRetry.value = true
        }
    }
}
