/*
 * Keeps a destination that is already on top of the back stack from being pushed a second time.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal val navigateSingleTop: NavOptionsBuilder.() -> Unit = {
    launchSingleTop = true
}
