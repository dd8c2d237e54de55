package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavHostController

/** Login screen: navigate to dashboard, clearing backstack. */
private class LoginNavigateToDashboard(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        navController.navigate("dashboard") {
            // The pop happens before dashboard is pushed. Inclusive drops the matched entry too.
            popUpTo(0) { inclusive = true }
        }
    }
}
