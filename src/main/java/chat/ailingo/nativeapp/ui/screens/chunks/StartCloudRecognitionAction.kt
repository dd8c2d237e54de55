/*
 * Fallback that tells the user it switched to cloud recognition, then starts recording with a new
 * RecordingManager.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

import android.content.Context
import android.widget.Toast
import chat.ailingo.nativeapp.ui.components.RecordingManager

private class StartCloudRecognitionAction(
    private val context: Context,
    private val model: ChunksViewModel
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "📶 Switched to cloud recognition", Toast.LENGTH_SHORT).show()
        model.recordingManager = RecordingManager(context)
        model.isRecording = true
        // Recording ends on silence or after 3 seconds; SpeakResultAction then clears isRecording
        // and passes the audio on.
        model.recordingManager?.startRecording(maxDurationMs = 3000, onSilence = SpeakResultAction(model))
    }
}
