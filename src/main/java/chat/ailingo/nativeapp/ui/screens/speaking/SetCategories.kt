/*
 * Replaces the category list in uiState through a copy, leaving every other field unchanged.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import chat.ailingo.nativeapp.data.model.SpeakTestCategory

internal fun SpeakTestViewModel.setCategories(cats: List<SpeakTestCategory>) {
    uiState = uiState.copy(categories = cats)
}
