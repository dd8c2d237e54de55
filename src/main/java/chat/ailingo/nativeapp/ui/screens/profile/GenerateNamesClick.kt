/*
 * Acts as a click handler that asks the backend to generate Chinese names from the profile's
 * display name. It raises the shared loading flag on the calling thread, runs the request on the
 * IO dispatcher, and switches to Main to publish the names and clear the flag. On failure the name
 * list is left unchanged.
 */
package chat.ailingo.nativeapp.ui.screens.profile

import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// AI generate names (call backend)
internal class GenerateNamesClick(
    private val nameScope: CoroutineScope,
    private val nameLoading: MutableState<Boolean>,
    private val uiState: ProfileUiState,
    private val chineseNames: MutableState<List<Map<String, String>>>
) : () -> Unit {
    override fun invoke() {
        launchGenerate()
    }

    private fun launchGenerate() {
        nameLoading.value = true
        nameScope.launch(Dispatchers.IO) {
            var succeeded = false
            try {
                val name = uiState.displayName ?: uiState.email?.substringBefore("@") ?: ""
                val resp = ApiClient.chineseNameApi.generateName(mapOf("name" to name))
                if (resp.isSuccessful) {
                    val body = resp.body()
                    val names = body?.get("names")
                    if (names is List<*>) {
                        // Generic types are erased at runtime, so only the Map check applies and
                        // any non-map entries are dropped.
                        val mapped = names.filterIsInstance<Map<String, String>>()
                        withContext(Dispatchers.Main) {
                            chineseNames.value = mapped
                            nameLoading.value = false
                        }
                        succeeded = true
                    }
                }
            } catch (e: Exception) { }
            // Covers non-2xx responses, a missing or non-list "names", and caught exceptions, so
            // the loading flag is cleared on these paths.
            if (!succeeded) {
                withContext(Dispatchers.Main) { nameLoading.value = false }
            }
        }
    }
}
