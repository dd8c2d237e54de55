/*
 * A single shared dismiss callback that does nothing when invoked.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

/**
 * Пустой listener (no-op).
 */
internal object SpeakQuizIgnoreDismiss : () -> Unit {
    override fun invoke() {
    }
}
