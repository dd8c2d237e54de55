/*
 * Wraps a dismiss callback in a function object; each invoke runs onDismiss once.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

internal class CelebrationDismissAction(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
