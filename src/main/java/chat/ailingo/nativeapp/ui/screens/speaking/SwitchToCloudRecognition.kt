package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context
import android.widget.Toast
import chat.ailingo.nativeapp.data.model.SpeakTestWord

/**
 * Switches to the cloud recognizer with a toast, then re-starts recording.
 */
internal class SwitchToCloudRecognition(
    private val context: Context,
    private val viewModel: SpeakTestViewModel,
    private val item: SpeakTestWord,
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "📡 Switched to cloud recognition", Toast.LENGTH_SHORT).show()
        // The provider is set before restarting, so startRecording sees "cloud" and not the
        // previous recognizer.
        viewModel.sttProvider = "cloud"
        viewModel.startRecording(context, item)
    }
}
