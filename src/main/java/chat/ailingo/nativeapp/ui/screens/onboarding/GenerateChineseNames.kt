/*
 * Requests Chinese name suggestions and publishes them to Compose state. Anything short of a
 * successful list response only clears the loading flag.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import androidx.compose.runtime.MutableState

import chat.ailingo.nativeapp.data.api.ApiClient

internal suspend fun generateChineseNames(
    names: MutableState<List<Map<String, Any>>>,
    loading: MutableState<Boolean>
) {
    try {
        val resp = ApiClient.chineseNameApi.generateName(
            mapOf("name" to "")
        )
        
        if (resp.isSuccessful) {
            val nameList = resp.body()?.get("names")
            if (nameList is List<*>) {
                loadNamesOnMain(nameList, names, loading)
                return
            }
        }
    } catch (e: Exception) {}
    // This is reached on every path except a successful list, so loading never stays true.
    stopLoadingOnMain(loading)
}
