/*
 * Suspends the caller until the drawer has finished closing.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.material3.DrawerState

internal suspend fun DrawerState.closeDrawer() {
    close()
}
