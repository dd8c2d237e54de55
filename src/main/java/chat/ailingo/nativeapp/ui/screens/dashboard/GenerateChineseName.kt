package chat.ailingo.nativeapp.ui.screens.dashboard

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Background fetch of the user's Chinese name. The name is only applied
 * when the server reports that one was picked; failures are ignored.
 */
internal suspend fun generateChineseName(chineseName: androidx.compose.runtime.MutableState<String?>) {
    try {
        val resp =
            chat.ailingo.nativeapp.data.api.ApiClient.chineseNameApi
                .generateName(mapOf("name" to ""))
        if (resp.isSuccessful) {
            val body = resp.body()
            // Comparing with true also rejects a null body, a missing key or a non-Boolean
            // "picked" value.
            if (body?.get("picked") == true) {
                val name =
                    when (val raw = body["chinese_name"]) {
                        is String -> raw
                        null -> null
                        else -> raw.toString()
                    }
                // The state write runs on the main dispatcher.
                withContext(Dispatchers.Main) { setChineseName(chineseName, name) }
            }
        }
    } catch (_: Exception) {
        // Ignored; the name stays unchanged
    }
}
