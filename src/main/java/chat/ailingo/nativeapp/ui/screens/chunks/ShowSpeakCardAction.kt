/*
 * Callback that starts recording for one speak card, but only while that card is still current.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

private class ShowSpeakCardAction(
    private val model: ChunksViewModel,
    private val id: Int
) : () -> Unit {
    override fun invoke() {
        if (model.speakAborted) return
        // If the user aborted or a newer card took over, a late call does nothing.
        if (model.speakCurrentId != id) return
        model.appContext?.let { model.startRecording(it) }
    }
}
