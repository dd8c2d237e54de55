/*
 * Adapts the tone practice screen to the nav controller by mapping its back and lessons callbacks
 * to routes.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.ui.screens.tones.TonePracticeScreen

internal class TonePracticeRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        // Back pushes a new dashboard entry rather than popping, so this screen stays beneath it
        // on the stack.
        TonePracticeScreen(
            onBack = { navController.navigate("dashboard") },
            onGoToLessons = { navController.navigate("lessons") },
        )
    }
}
