/*
 * Hosts the login screen as a navigation destination and turns its three callbacks into route
 * changes on the shared nav controller.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.ui.screens.auth.LoginScreen

internal class LoginRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Register is pushed on top, so back returns to login. Dashboard and onboarding clear the
        // stack, so back cannot reach login after sign-in.
        LoginScreen(
            onNavigateToRegister = { navController.navigate("register") },
            onNavigateToDashboard = {
                navController.navigate("dashboard") {
                    // Same stack clearing as DashboardNavOptions, written inline.
                    popUpTo(0) { inclusive = true }
                }
            },
            onNavigateToOnboarding = {
                navController.navigate("onboarding") {
                    popUpTo(0) { inclusive = true }
                }
            },
        )
    }
}
