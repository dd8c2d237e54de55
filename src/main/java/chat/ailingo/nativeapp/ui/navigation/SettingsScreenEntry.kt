package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import chat.ailingo.nativeapp.ui.screens.settings.SettingsScreen

/** nav graph 内 settings route 的屏实现锚点. */
val settingsScreenEntry: @Composable (Modifier) -> Unit = { _: Modifier ->
    SettingsScreen()
}
