package chat.ailingo.nativeapp.ui.screens.lessons

import android.media.ToneGenerator

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Counts a failed recognition attempt as a mistake and offers a retry, or a skip after three in a row. */
internal fun speakErrorResult(
    toneGen: ToneGenerator, e: Exception, idx: Int, failStreak: MutableIntState, hadMistake: MutableState<Boolean>,
    wrongTrigger: MutableIntState, feedback: MutableState<String>, status: MutableState<String>,
    pendingSkipIdx: MutableIntState, showSkipDialog: MutableState<Boolean>, showRetry: MutableState<Boolean>
) {
    // This shares failStreak with low-score failures, so errors and low scores together reach the
    // limit of three.
    failStreak.intValue = failStreak.intValue + 1
    hadMistake.value = true
    wrongTrigger.intValue = wrongTrigger.intValue + 1
    toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
    // A null message prints as "null". Longer messages are cut to 40 characters.
    feedback.value = "❌ Error: ${e.message?.take(40)}"
    status.value = ""
    if (failStreak.intValue >= 3) {
        pendingSkipIdx.intValue = idx
        showSkipDialog.value = true
        showRetry.value = false
    } else {
        showRetry.value = true
    }
}
