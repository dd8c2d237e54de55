/*
 * Renders the navigation drawer's sheet at a fixed 280 dp width and makes it scroll vertically, so
 * drawer content taller than the screen stays reachable. All route, profile and drawer state goes
 * straight through to DrawerContent, and the sheet itself reads none of it.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.repository.AuthRepository
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AppDrawerSheet(
    currentRoute: String?,
    displayName: MutableState<String?>,
    plan: MutableState<String?>,
    xpToday: MutableIntState,
    navController: NavHostController,
    scope: CoroutineScope,
    drawerState: DrawerState,
    showSettings: MutableState<Boolean>,
    isAdmin: MutableState<Boolean>,
    authRepository: AuthRepository,
) {
    ModalDrawerSheet(
        modifier = Modifier
            .width(280.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // The MutableState and MutableIntState holders are passed as holders, not as their current
        // values, so DrawerContent gets the shared objects and can observe or change them.
        DrawerContent(
            currentRoute = currentRoute,
            displayName = displayName,
            plan = plan,
            xpToday = xpToday,
            navController = navController,
            scope = scope,
            drawerState = drawerState,
            showSettings = showSettings,
            isAdmin = isAdmin,
            authRepository = authRepository,
        )
    }
}
