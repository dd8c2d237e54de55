/*
 * Requests a Chinese name for an empty input and, when the response reports one as picked, writes
 * its name, pinyin and meaning into three states on the main thread.
 */
package chat.ailingo.nativeapp.ui.screens.profile

import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun generateSavedChineseName(
    savedChineseName: MutableState<String?>,
    savedPinyin: MutableState<String?>,
    savedMeaning: MutableState<String?>,
) {
    try {
        val resp = ApiClient.chineseNameApi.generateName(mapOf("name" to ""))
        if (resp.isSuccessful) {
            val body = resp.body()
            // Only a literal boolean true counts, so a missing key leaves all three states
            // unchanged.
            if (body?.get("picked") == true) {
                withContext(Dispatchers.Main) {
                    // A field that is missing from the body becomes null.
                    savedChineseName.value = body["chinese_name"]?.toString()
                    savedPinyin.value = body["chinese_name_pinyin"]?.toString()
                    savedMeaning.value = body["chinese_name_meaning"]?.toString()
                }
            }
        }
    } catch (_: Exception) {}
}
