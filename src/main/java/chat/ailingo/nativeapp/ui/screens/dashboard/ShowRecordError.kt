/*
 * Writes the first 40 characters of the exception message as feedback and clears the status on the
 * caller's dispatcher. A null message shows as "Error: null".
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import androidx.compose.runtime.MutableState
import kotlin.text.take

/**
 * Show error feedback when shadowing recording fails.
 */
suspend fun showRecordError(
    e: Exception,
    speakFeedback: MutableState<String>,
    speakStatus: MutableState<String>,
) {
    speakFeedback.value = "Error: ${e.message?.take(40)}"
    speakStatus.value = ""
}
