package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import chat.ailingo.nativeapp.ui.screens.profile.ProfileScreen

/** nav graph 内 profile route 的屏实现锚点. */
val profileScreenEntry: @Composable (Modifier) -> Unit = { _: Modifier ->
    ProfileScreen()
}
