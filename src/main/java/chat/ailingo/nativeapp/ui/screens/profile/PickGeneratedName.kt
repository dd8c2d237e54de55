package chat.ailingo.nativeapp.ui.screens.profile

import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ui.screens.onboarding.pickChineseName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Pick a generated name
internal class SetGeneratedNameLambda(
    private val nameScope: CoroutineScope,
    private val cn: String,
    private val py: String,
    private val mn: String,
    private val savedChineseName: MutableState<String?>,
    private val savedPinyin: MutableState<String?>,
    private val savedMeaning: MutableState<String?>,
    private val chineseNames: MutableState<List<Map<String, String>>>
) {
    fun invoke() {
        savedChineseName.value = cn
        savedPinyin.value = py
        savedMeaning.value = mn
        // Clearing the generated list after a pick means choosing another name needs a fresh
        // generation.
        chineseNames.value = emptyList()
        nameScope.launch(Dispatchers.IO) { pickChineseName(cn, py, mn) }
    }
}
