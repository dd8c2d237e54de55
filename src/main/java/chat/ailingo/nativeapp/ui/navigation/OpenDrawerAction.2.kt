package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens the [DrawerState] from a coroutine launched in the given scope.
 */
private class OpenDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) : () -> Unit {
    override fun invoke() {
        // open() suspends during its animation, so it needs a coroutine. Cancelling scope stops
        // it.
        scope.launch { drawerState.open() }
    }
}
