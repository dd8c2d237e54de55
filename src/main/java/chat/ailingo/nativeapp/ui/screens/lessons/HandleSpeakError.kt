/*
 * Handles an exception thrown during a speech attempt by counting it as a miss. It raises the
 * failure streak, sets the mistake flag, plays a negative tone and shows a shortened error
 * message.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.media.ToneGenerator
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal fun handleSpeakError(
    toneGen: ToneGenerator, e: Exception, idx: Int,
    failStreak: MutableIntState, hadMistake: MutableState<Boolean>,
    wrongTrigger: MutableIntState, feedback: MutableState<String>,
    status: MutableState<String>, pendingSkipIdx: MutableIntState,
    showSkipDialog: MutableState<Boolean>, showRetry: MutableState<Boolean>
) {
    failStreak.intValue++; hadMistake.value = true; wrongTrigger.intValue++
    toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
    // The message is cut to at most 40 characters, and a null message is printed as "null" by the
    // string template.
    feedback.value = "❌ Error: ${e.message?.take(40)}"; status.value = ""
    // This call has already counted the current miss, so the third miss in a row opens the skip
    // dialog for this phrase. Any earlier miss shows the retry option.
    if (failStreak.intValue >= 3) {
        pendingSkipIdx.intValue = idx
        showSkipDialog.value = true; showRetry.value = false
    } else { showRetry.value = true }
}
