package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavHostController

/** Login screen: navigate to onboarding, clearing backstack. */
private class LoginNavigateToOnboarding(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        navController.navigate("onboarding") {
            // The pop happens before onboarding is pushed. Inclusive drops the matched entry too.
            popUpTo(0) { inclusive = true }
        }
    }
}
