/*
 * A shared callback that does nothing, for places that require a () -> Unit handler.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

internal object LessonsScreenNoOpAction : () -> Unit {
    override fun invoke() {}
}
