/*
 * A shared callback that does nothing when invoked and returns Unit.
 */
package chat.ailingo.nativeapp.ui.screens.hsk

object HskExamScreenNoOp : () -> Unit { override fun invoke() = Unit }
