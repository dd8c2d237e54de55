/*
 * Opens the drawer on click, and invoke returns at once because the opening runs in a launched
 * coroutine.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) : () -> Unit {
    override fun invoke() {
        scope.launch { drawerState.openDrawer() }
    }
}
