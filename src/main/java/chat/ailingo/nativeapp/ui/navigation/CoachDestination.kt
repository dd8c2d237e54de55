/*
 * Draws the coach route: when the sign-in flag given at construction is true, it wraps CoachScreen
 * in AppShell and passes on the nav controller and auth objects.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.screens.coach.CoachScreen

/** Shows the app shell only when the user is signed in. */
internal class CoachDestination(
    private val authenticated: Boolean,
    private val navController: NavHostController,
    private val tokenManager: TokenManager?,
    private val authRepository: AuthRepository?,
) {
    /**
     * As an operator, an instance can be called like a composable function.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // When false, this route composes nothing at all.
        if (authenticated) {
            // The `!!` means both auth dependencies must be non-null whenever authenticated is
            // true, or composition throws a NullPointerException.
            AppShell(
                navController = navController,
                tokenManager = tokenManager!!,
                authRepository = authRepository!!,
                content = { modifier -> CoachScreen(modifier) },
            )
        }
    }
}
