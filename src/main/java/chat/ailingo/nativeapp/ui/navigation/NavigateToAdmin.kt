/*
 * Handles an admin click by starting to close the drawer and navigating to admin without waiting
 * for the close to finish.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NavigateToAdmin(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val drawerState: DrawerState,
) : () -> Unit {
    override fun invoke() {
        scope.launch { drawerState.closeDrawer() }
        // There is no current-route check, so single-top alone keeps a repeat tap from stacking
        // admin twice.
        navController.navigate("admin", navigateSingleTop)
    }
}
