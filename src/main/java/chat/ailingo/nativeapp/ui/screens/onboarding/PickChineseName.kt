/*
 * Sends the chosen Chinese name, its pinyin and meaning to the name API. The response is ignored
 * and exceptions are swallowed.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import chat.ailingo.nativeapp.data.api.ApiClient

suspend fun pickChineseName(chinese: String, pinyin: String, meaning: String) {
    try {
        ApiClient.chineseNameApi.pickName(
            mapOf(
                "chinese" to chinese,
                "pinyin" to pinyin,
                "meaning" to meaning
            )
        )
    } catch (e: Exception) {}
}
