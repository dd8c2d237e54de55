/*
 * Binds one word to the view model, so invoking it calls toggleFlashcard with that word.
 */
package chat.ailingo.nativeapp.ui.screens.hsk

import chat.ailingo.nativeapp.data.model.HskWord

class ToggleFlashcardAction(
    private val vm: HskViewModel,
    private val word: HskWord
) : () -> Unit { override fun invoke() = vm.toggleFlashcard(word) }
