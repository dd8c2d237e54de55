package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import chat.ailingo.nativeapp.ui.screens.pinyin.PinyinScreen

/** nav graph 内 pinyin route 的屏实现锚点. */
val pinyinScreenEntry: @Composable (Modifier) -> Unit = { _: Modifier ->
    PinyinScreen()
}
