/*
 * Returns a query-change handler that stores each typed query and refreshes the picker results by
 * English search, capped at 20 matches.
 */
package chat.ailingo.nativeapp.ui.screens.writing

import android.content.Context
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.local.CharacterInfo
import chat.ailingo.nativeapp.data.local.CharacterLookup

private fun onPickerQueryChange(
    context: Context,
    pickerQuery: MutableState<String>,
    pickerResults: MutableState<List<CharacterInfo>>,
): (String) -> Unit {
    return { q: String ->
        pickerQuery.value = q
        // Empty or one-character queries clear the results instead of searching.
        if (q.length >= 2) {
            pickerResults.value = CharacterLookup.searchByEnglish(context, q, 20)
        } else {
            pickerResults.value = emptyList()
        }
    }
}
