package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

// Clears the whole back stack so the login screen becomes the root.
internal val loginNavOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo(0, popUpToInclusive)
}
