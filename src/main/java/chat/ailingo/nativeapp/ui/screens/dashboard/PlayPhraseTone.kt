package chat.ailingo.nativeapp.ui.screens.dashboard

import android.media.ToneGenerator

/**
 * Plays a short acknowledgement tone and shows the "Record now!" prompt.
 */
internal class PlayPhraseTone(
    private val toneGen: ToneGenerator,
    private val speakStatus: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The duration is in milliseconds. startTone returns at once, so the prompt shows during
        // the tone.
        toneGen.startTone(ToneGenerator.TONE_PROP_ACK, 150)
        setSpeakStatus(speakStatus, "🎤 Record now!")
    }
}
