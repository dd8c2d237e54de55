/*
 * Renders the admin screen inside AppShell for a navigation destination, but only while the
 * authenticated flag given at construction is true. Otherwise it emits nothing. The nullable token
 * manager and auth repository are forced non-null on that path, so callers must supply both
 * whenever authenticated is true.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.screens.admin.AdminScreen

/** Shows the app shell only when the user is signed in. */
internal class AdminDestination(
    private val authenticated: Boolean,
    private val navController: NavHostController,
    private val tokenManager: TokenManager?,
    private val authRepository: AuthRepository?,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The flag is a constructor value, so a change in sign-in state takes effect only through
        // a new instance.
        if (authenticated) {
            AppShell(
                navController = navController,
                tokenManager = tokenManager!!,
                authRepository = authRepository!!,
                content = { _ -> AdminScreen() },
            )
        }
    }
}
