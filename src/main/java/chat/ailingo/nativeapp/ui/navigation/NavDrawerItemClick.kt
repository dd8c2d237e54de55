/*
 * Handles a click on one drawer entry by starting to close the drawer, then either setting the
 * settings flag or navigating to the entry's route.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NavDrawerItemClick(
    private val scope: CoroutineScope,
    private val item: NavDrawerItem,
    private val currentRoute: String?,
    private val navController: NavHostController,
    private val drawerState: DrawerState,
    private val showSettings: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch { drawerState.closeDrawer() }
        // The settings entry only sets a flag, so no navigation happens for it.
        if (item.route == "settings") {
            showSettings.value = true
        } else if (currentRoute != item.route) {
            navController.navigate(item.route, navigateSingleTop)
        }
    }
}
