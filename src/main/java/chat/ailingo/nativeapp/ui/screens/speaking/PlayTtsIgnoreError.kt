/*
 * Swallows any throwable; PlayTtsResume passes it as the resume cancellation handler.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

internal object PlayTtsIgnoreError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) { /* ignore */ }
}
