/*
 * Writes fetched names into Compose state on the main dispatcher and ends the loading state.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadNamesOnMain(
    nameList: List<*>,
    names: MutableState<List<Map<String, Any>>>,
    loading: MutableState<Boolean>
) {
    withContext(Dispatchers.Main) {
        // Type erasure means only the Map type is checked, so non-map entries are dropped.
        names.value = nameList.filterIsInstance<Map<String, Any>>()
        loading.value = false
    }
}
