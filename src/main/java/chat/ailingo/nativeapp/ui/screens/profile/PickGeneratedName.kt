/*
 * Commits one generated Chinese name: invoke copies its chinese, pinyin and meaning into the
 * shared saved-name states, empties the generated list, and then hands the pick to pickChineseName
 * on an IO coroutine in nameScope.
 */
package chat.ailingo.nativeapp.ui.screens.profile

import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ui.screens.onboarding.pickChineseName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Pick a generated name
internal class PickGeneratedName(
    private val nameScope: CoroutineScope,
    private val chinese: String,
    private val pinyin: String,
    private val meaning: String,
    private val savedChineseName: MutableState<String?>,
    private val savedPinyin: MutableState<String?>,
    private val savedMeaning: MutableState<String?>,
    private val chineseNames: MutableState<List<Map<String, String>>>
) {
    fun invoke() {
        savedChineseName.value = chinese
        savedPinyin.value = pinyin
        savedMeaning.value = meaning
        // Clearing the generated list after a pick means choosing another name needs a fresh
        // generation.
        chineseNames.value = emptyList()
        // The saved states change at once, without waiting on pickChineseName, and the result of
        // the launched call is not read here.
        nameScope.launch(Dispatchers.IO) { pickChineseName(chinese, pinyin, meaning) }
    }
}
