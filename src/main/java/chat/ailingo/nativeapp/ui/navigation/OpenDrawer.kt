/*
 * Suspends until the drawer has finished opening.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.material3.DrawerState

internal suspend fun DrawerState.openDrawer() {
    open()
}
