package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import chat.ailingo.nativeapp.ui.util.NavUsageTracker

/**
 * If a route appears in several lists, associateBy keeps the last entry.
 */
private val itemsByRoute = (NavDrawerItem.mainItems + NavDrawerItem.moreItems + NavDrawerItem.footerItems).associateBy { it.route }

/**
 * Bottom navigation bar: a fixed Home slot, the adaptive slots from [NavUsageTracker],
 * and a "More" item that invokes [onMore].
 */
@Composable
fun BottomNavBar(
    navController: NavController,
    currentRoute: String?,
    onMore: () -> Unit,
) {
    // remember has no keys, so the slots are read once while this bar stays composed. Usage
    // recorded meanwhile does not reorder the bar until it is recomposed from scratch.
    val adaptive = remember { NavUsageTracker.adaptiveSlots() }
    // Also decides the More highlight. A null currentRoute is not in this list, so More shows as
    // selected.
    val barRoutes = listOf("dashboard") + adaptive

    fun goTo(route: String) {
        if (currentRoute != route) {
            navController.navigate(route) {
                // Pops back to dashboard before pushing, so Back from any slot lands on Home and
                // slot hops never stack up; the popped slot's state is saved for restoreState. The
                // pop files that state under dashboard too, so Home does not restore it.
                popUpTo("dashboard") { saveState = true }
                launchSingleTop = true
                restoreState = route != "dashboard"
            }
        }
    }

    NavigationBar {
        // Always-present slot: Home / Dashboard
        BarItem(
            emoji = "📊",
            label = "Home",
            selected = currentRoute == "dashboard",
            onClick = { goTo("dashboard") },
        )

        adaptive.forEach { route ->
            val item = itemsByRoute[route]
            // Routes absent from the drawer lists still get a slot, with a bullet and the raw
            // route as label.
            val emojiStr = item?.emoji ?: "•"
            val labelStr = item?.label ?: route
            BarItem(
                emoji = emojiStr,
                label = labelStr,
                selected = currentRoute == route,
                onClick = { goTo(route) },
            )
        }

        // "More" always last — hamburger; selected when the current route has no slot of its own
        BarItem(
            emoji = "☰",
            label = "More",
            selected = currentRoute !in barRoutes,
            onClick = onMore,
        )
    }
}

@Composable
private fun RowScope.BarItem(
    emoji: String,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = {
            Text(emoji, fontSize = 20.sp)
        },
        label = {
            Text(
                label,
                fontSize = 10.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
            )
        },
        alwaysShowLabel = true,
    )
}
