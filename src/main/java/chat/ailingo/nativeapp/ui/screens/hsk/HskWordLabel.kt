/*
 * Turns an HskWord into its word and hskLevel joined by an underscore.
 */
package chat.ailingo.nativeapp.ui.screens.hsk

import chat.ailingo.nativeapp.data.model.HskWord

object HskWordLabel : (HskWord) -> String { override fun invoke(word: HskWord) = "${word.word}_${word.hskLevel}" }
