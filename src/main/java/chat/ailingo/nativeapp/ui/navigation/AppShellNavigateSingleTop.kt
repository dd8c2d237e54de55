package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

/** Launches the destination single-top, so it isn't stacked twice at the top of the back stack. */
private object AppShellNavigateSingleTop : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Only the single-top flag is set; all other navigation options keep their defaults.
        builder.launchSingleTop = true
    }
}
