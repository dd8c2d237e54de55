/*
 * Lays out the main app screen as one vertical column: a top app bar, a thin accent line whose
 * colour follows the current route, the screen content filling the remaining height, the bottom
 * navigation bar and an achievement overlay. The small factory functions below build the lambdas
 * the column hands to the top bar, the content's pointer input and the bottom bar. The same scope
 * and drawerState go to both OpenDrawerButton and OpenDrawerAction. The state holders totalXp,
 * helpRoute and showSettings pass through unchanged to AppBarActions, and touches on the content
 * area go to trackActivityTouches.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import chat.ailingo.nativeapp.ui.components.AchievementOverlay
import chat.ailingo.nativeapp.ui.components.intro.FeatureIntroGate
import chat.ailingo.nativeapp.ui.theme.Amber600

import kotlinx.coroutines.CoroutineScope

/**
 * currentRoute may be null. It then falls to the default accent colour and is passed as it is to
 * the top-bar actions, FeatureIntroGate and BottomNavBar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AppShellContent(
    currentRoute: String?,
    navController: NavHostController,
    scope: CoroutineScope,
    drawerState: DrawerState,
    totalXp: MutableIntState,
    helpRoute: MutableState<String?>,
    showSettings: MutableState<Boolean>,
    content: @Composable (Modifier) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = appShellTitle(),
            navigationIcon = appShellNavigationIcon(scope, drawerState),
            actions = appShellTopBarActions(currentRoute, totalXp, helpRoute, showSettings),
        )

        // Route-based accent line under TopBar
        val navAccent by animateColorAsState(
            targetValue = when (currentRoute) {
                "lessons" -> Color(0xFF22C55E)
                "talk" -> Color(0xFF8B5CF6)
                "reading" -> Color(0xFF3B82F6)
                "chunks" -> Color(0xFFEC4899)
                "flashcards" -> Color(0xFFF59E0B)
                else -> Amber600
            },
            animationSpec = tween(400),
        )
        // A 2dp strip drawn as a horizontal gradient from transparent to navAccent and back, so
        // the colour is strongest in the middle. navAccent animates over 400 ms: going from
        // "lessons" to "talk" fades it from green to violet, and a null or unlisted route gets
        // Amber600.
        Box(
            Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(Brush.horizontalGradient(listOf(navAccent.copy(alpha = 0f), navAccent, navAccent.copy(alpha = 0f))))
        )

        // weight(1f) gives this box all the column height left over by the top bar, the accent
        // line and the bottom bar. pointerInput is keyed on Unit, so the tracking block starts
        // once and is not restarted on recomposition.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .pointerInput(Unit, appShellPointerInputBlock()),
            contentAlignment = Alignment.TopStart,
        ) {
            content(Modifier.fillMaxSize())
            // It comes after the content in the Box, so it is drawn on top of it.
            FeatureIntroGate(currentRoute)
        }
        BottomNavBar(navController = navController, currentRoute = currentRoute, onMore = appShellBottomNavClick(scope, drawerState))
        AchievementOverlay()
    }
}

/** Top bar title. */
internal fun appShellTitle(): @Composable () -> Unit = {
    Text("AILingo.chat", fontWeight = FontWeight.Bold)
}

/** Top bar drawer button. */
internal fun appShellNavigationIcon(scope: CoroutineScope, drawerState: DrawerState): @Composable () -> Unit = {
    OpenDrawerButton(scope, drawerState)
}

/** Top bar actions: XP badge, help for the route, settings. */
internal fun appShellTopBarActions(
    currentRoute: String?,
    totalXp: MutableIntState,
    helpRoute: MutableState<String?>,
    showSettings: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    AppBarActions(currentRoute, totalXp, helpRoute, showSettings)
}

/** Every touch on the content counts as activity. */
internal fun appShellPointerInputBlock(): suspend PointerInputScope.() -> Unit = {
    trackActivityTouches()
}

/** The bottom bar's "More" opens the drawer. */
internal fun appShellBottomNavClick(scope: CoroutineScope, drawerState: DrawerState): () -> Unit =
    OpenDrawerAction(scope, drawerState)

/** Label of the inactivity prompt's button. */
internal fun inactivityButtonLabel(): @Composable RowScope.() -> Unit = {
    Text("Continue")
}
