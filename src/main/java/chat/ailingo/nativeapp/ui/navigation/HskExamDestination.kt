/*
 * Draws the HSK exam screen inside AppShell for signed-in users and nothing otherwise; the
 * screen's only navigation callback goes to the "plans" route.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.screens.hsk.HskExamScreen

/**
 * Everything the route needs is passed in at construction, and authenticated stays fixed for each
 * instance.
 */
internal class HskExamDestination(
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
        if (authenticated) {
            // Both !! assertions throw NullPointerException during composition if a signed-in user
            // reaches this route while either dependency is null.
            AppShell(
                navController = navController,
                tokenManager = tokenManager!!,
                authRepository = authRepository!!,
            ) { modifier ->
                HskExamScreen(
                    onNavigateToPlans = { navController.navigate("plans") })
            }
        }
    }
}
