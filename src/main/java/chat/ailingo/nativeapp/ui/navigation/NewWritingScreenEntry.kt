package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import chat.ailingo.nativeapp.ui.screens.writing.NewWritingScreen

/** nav graph 内 new writing route 的屏实现锚点. */
val newWritingScreenEntry: @Composable (Modifier) -> Unit = { _: Modifier ->
    NewWritingScreen()
}
