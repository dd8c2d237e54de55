package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavHostController

private class TonePracticeNavigateToLessons(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        // Plain navigate with no options, so this screen stays on the back stack.
        navController.navigate("lessons")
    }
}
