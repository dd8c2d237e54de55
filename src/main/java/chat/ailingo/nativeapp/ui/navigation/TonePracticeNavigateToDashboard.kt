package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavHostController

private class TonePracticeNavigateToDashboard(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        // No pop options, so the current screen stays beneath dashboard.
        navController.navigate("dashboard")
    }
}
