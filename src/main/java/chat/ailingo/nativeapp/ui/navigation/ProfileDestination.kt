/*
 * Route wrapper for the profile page. invoke composes AppShell with profileScreenEntry as its
 * content only when the authenticated flag given at construction is true, and composes nothing
 * otherwise.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository

internal class ProfileDestination(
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
        // tokenManager and authRepository must be non-null whenever this is true, because both are
        // asserted with !! below.
        if (authenticated) {
            AppShell(
                navController = navController,
                tokenManager = tokenManager!!,
                authRepository = authRepository!!,
                content = profileScreenEntry,
            )
        }
    }
}
