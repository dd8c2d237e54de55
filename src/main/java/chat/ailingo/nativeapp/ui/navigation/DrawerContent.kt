/*
 * Builds the navigation drawer's column from state the caller owns. The header reads displayName,
 * plan and xpToday, and the three NavDrawerItem groups follow in order with dividers between them.
 * The admin entry appears only while isAdmin is true. Each onClick comes from NavDrawerItemClick,
 * NavigateToAdmin or LogoutAction, which receive the coroutine scope, the drawer state and
 * navController.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.repository.AuthRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Drawer body: a header with name, plan and today's XP, the item lists, the admin row for admins
 * and log out.
 */
@Composable
internal fun DrawerContent(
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
    Column(Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
        // A null name is shown as an empty line.
        Text(displayName.value ?: "", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // A null plan counts as "free", and its first letter is capitalised; a plan of "pro" with
        // 40 XP reads "Pro · ⭐ 40 XP today".
        Text(
            "${(plan.value ?: "free").replaceFirstChar { it.uppercase() }} · ⭐ ${xpToday.intValue} XP today",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    HorizontalDivider()
    // The first group gets no divider, so dividers only appear between the three groups.
    listOf(NavDrawerItem.mainItems, NavDrawerItem.moreItems, NavDrawerItem.footerItems).forEachIndexed { i, items ->
        if (i > 0) HorizontalDivider(Modifier.padding(vertical = 4.dp))
        // An item is highlighted when its route equals currentRoute; its click handler also gets
        // the caller's showSettings state.
        items.forEach { item ->
            NavigationDrawerItem(
                icon = { Text(item.emoji, fontSize = 18.sp) },
                label = { Text(item.label) },
                selected = currentRoute == item.route,
                onClick = NavDrawerItemClick(scope, item, currentRoute, navController, drawerState, showSettings),
                modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            )
        }
    }
    // The admin row sits after the groups and before log out, and it is highlighted on the "admin"
    // route.
    if (isAdmin.value) {
        NavigationDrawerItem(
            icon = { Text("🛠️", fontSize = 18.sp) },
            label = { Text("Admin") },
            selected = currentRoute == "admin",
            onClick = NavigateToAdmin(scope, navController, drawerState),
            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
        )
    }
    // Log out is never shown as selected, whatever the current route is.
    NavigationDrawerItem(
        icon = { Text("🚪", fontSize = 18.sp) },
        label = { Text("Log out") },
        selected = false,
        onClick = LogoutAction(scope, drawerState, authRepository, navController),
        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
    )
}
