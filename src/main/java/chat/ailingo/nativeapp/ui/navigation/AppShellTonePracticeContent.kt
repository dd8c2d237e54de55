/*
 * Shows the tone practice route inside AppShell for a navigation destination when signed in, and
 * renders nothing otherwise.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository

/**
 * The flag and dependencies are fixed for the life of the instance, and invoke reads them afresh
 * on each composition.
 */
internal class AppShellTonePracticeContent(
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
            // A null token manager or repository here throws NullPointerException during
            // composition. The shell's modifier is handed to a new TonePracticeRoute built on the
            // same nav controller.
            AppShell(
                navController = navController,
                tokenManager = tokenManager!!,
                authRepository = authRepository!!,
                content = { modifier ->
                    TonePracticeRoute(navController)(modifier)
                },
            )
        }
    }
}
