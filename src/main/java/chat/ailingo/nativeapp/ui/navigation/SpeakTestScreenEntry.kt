package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import chat.ailingo.nativeapp.ui.screens.speaking.SpeakTestScreen

/** nav graph 内 speak test route 的屏实现锚点. */
val speakTestScreenEntry: @Composable (Modifier) -> Unit = { _: Modifier ->
    SpeakTestScreen()
}
