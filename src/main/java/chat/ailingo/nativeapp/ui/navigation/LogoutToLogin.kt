/*
 * Logs out first, and only after that suspending call returns does it navigate to login with the
 * whole back stack cleared.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.repository.AuthRepository

internal suspend fun logoutToLogin(authRepository: AuthRepository, navController: NavHostController) {
    authRepository.logout()
    navController.navigate("login", loginNavOptions)
}
