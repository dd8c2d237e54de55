package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavHostController

/** Login screen: navigate to register. */
private class LoginNavigateToRegister(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        // No pop options, so back from register returns to login.
        navController.navigate("register")
    }
}
