/*
 * Handles a logout click by starting to close the drawer in the given scope and, in a separate
 * coroutine, logging out and navigating to login. The two run concurrently, so neither waits for
 * the other.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.repository.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class LogoutAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val authRepository: AuthRepository,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        scope.launch { drawerState.closeDrawer() }
        MainScope().launch { logoutToLogin(authRepository, navController) }
    }
}
