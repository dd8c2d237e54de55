/*
 * Silence callback that marks recording as finished, then passes the Base64 audio to
 * processSpeakResult.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

internal class SpeakResultAction(
    private val model: ChunksViewModel
) : (String) -> Unit {
    override fun invoke(base64: String) {
        model.isRecording = false
        model.processSpeakResult(base64)
    }
}
