/*
 * Renders the leaderboard inside AppShell for a navigation destination, but only while the
 * constructor's authenticated flag is true. When it is false, the composable draws nothing. The
 * token manager and auth repository may be null in general, but they are force-unwrapped on the
 * signed-in path.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.screens.leaderboard.LeaderboardScreen

/** Shows the app shell only when the user is signed in. */
internal class LeaderboardDestination(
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
        // Without this check, the force-unwraps below would throw for a signed-out user with null
        // dependencies.
        if (authenticated) {
            // AppShell's modifier is ignored here, so the leaderboard screen gets no layout from
            // the shell.
            AppShell(
                navController = navController,
                tokenManager = tokenManager!!,
                authRepository = authRepository!!,
                content = { _ -> LeaderboardScreen() },
            )
        }
    }
}
