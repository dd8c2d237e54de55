/*
 * AppShell wraps the app's screens in a modal navigation drawer and a scaffold, and stacks dialogs
 * and a bottom sheet above them. It keeps user, XP and overlay flags in remembered state objects
 * and passes the objects themselves to AppDrawerSheet and AppShellContent, so those parts share
 * the same values. Effects keyed on the current route record activity and visits and reload XP
 * stats. A loop started once compares the time since the last recorded activity with a five-minute
 * timeout to raise an inactivity dialog. An upgrade prompt from ApiClient, feature help for a
 * route and a settings sheet show whenever their state is set.
 */
package chat.ailingo.nativeapp.ui.navigation

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.ui.components.intro.FeatureHelpModal
import chat.ailingo.nativeapp.ui.screens.settings.SettingsScreen
import chat.ailingo.nativeapp.ui.util.ActivityTracker
import chat.ailingo.nativeapp.ui.util.NavUsageTracker
import chat.ailingo.nativeapp.ui.util.LocalWindowSizeClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun AppShell(
    navController: NavHostController,
    tokenManager: TokenManager,
    authRepository: AuthRepository,
    content: @Composable (Modifier) -> Unit
) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is null until a destination is on the back stack, and the route-keyed effects below
    // then run with null, so NavUsageTracker.recordVisit can receive null.
    val currentRoute = navBackStackEntry?.destination?.route
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // User state
    // The state objects are handed to the shell parts, which read and write them directly.
    val displayNameState = remember { mutableStateOf<String?>(null) }
    val planState = remember { mutableStateOf<String?>(null) }
    val isAdminState = remember { mutableStateOf(false) }
    val totalXpState = remember { mutableIntStateOf(0) }
    val xpTodayState = remember { mutableIntStateOf(0) }
    // These delegates write through to the same state objects handed to the drawer and content, so
    // a change made on either side is seen by both.
    var displayName by displayNameState
    var plan by planState
    var isAdmin by isAdminState
    var totalXp by totalXpState
    var xpToday by xpTodayState

    // Inactivity
    val showInactivityState = remember { mutableStateOf(false) }
    val helpRouteState = remember { mutableStateOf<String?>(null) }
    val showSettingsState = remember { mutableStateOf(false) }
    var showInactivity by showInactivityState
    var helpRoute by helpRouteState
    var showSettings by showSettingsState

    val context = LocalContext.current
    // The context here must be an Activity itself, since calculateWindowSizeClass needs one; any
    // other context type makes this cast throw.
    val activity = context as Activity
    val windowSizeClass = calculateWindowSizeClass(activity)

    val INACTIVITY_TIMEOUT = 300_000L // 5 min

    // Track navigation + activity
    LaunchedEffect(currentRoute) {
        // Every route change counts as activity, so navigating restarts the inactivity timer and
        // hides an open inactivity dialog.
        ActivityTracker.touch()
        NavUsageTracker.recordVisit(currentRoute)
        showInactivity = false
    }

    // Inactivity check loop
    LaunchedEffect(Unit) {
        // The holder is read once, but its value is read on each pass, so every touch made
        // elsewhere is picked up.
        val lastActivity = ActivityTracker.lastActivity
        while (true) {
            val last = lastActivity.value
            val diff = System.currentTimeMillis() - last
            // The loop only ever raises the dialog; it is cleared by a route change, by dismissing
            // the dialog or by its button.
            if (!showInactivity && diff > INACTIVITY_TIMEOUT) showInactivity = true
            // The wait aims just past the moment the timeout would expire, kept between 2 and 30
            // seconds. For example, diff 60,000 gives 241,000, capped to 30,000; diff 295,000
            // gives 6,000; diff 299,500 gives 1,500, raised to 2,000. Once the timeout has passed,
            // the result is negative and is raised to 2,000.
            delay(minOf(INACTIVITY_TIMEOUT - diff + 1000, 30_000L).coerceAtLeast(2000))
        }
    }

    // Load user info
    LaunchedEffect(Unit) {
        // These values are loaded once, when AppShell enters composition, and are not reloaded on
        // route changes.
        displayName = tokenManager.getDisplayName()
        plan = tokenManager.getPlan()
        isAdmin = tokenManager.getIsAdmin()
    }

    // Load XP
    LaunchedEffect(currentRoute) {
        // XP is fetched off the main thread on every route change. Only the success callback
        // writes state, so a failed call keeps the previous totals.
        withContext(Dispatchers.IO) {
            ServiceLocator.coreRepository.xpStats().onSuccess { stats ->
                totalXp = stats.totalXp
                xpToday = stats.xpToday
            }
        }
    }

    // Providing the window size class here makes it readable in the drawer, the content and every
    // overlay below.
    CompositionLocalProvider(LocalWindowSizeClass provides windowSizeClass) {
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                AppDrawerSheet(
                    currentRoute, displayNameState, planState, xpTodayState, navController, scope,
                    drawerState, showSettingsState, isAdminState, authRepository,
                )
            },
            content = {
                Scaffold { innerPadding ->
                    Box(Modifier.padding(innerPadding)) {
                        // The caller's content is passed on to AppShellContent inside a Box padded
                        // by the scaffold's insets.
                        AppShellContent(
                            currentRoute, navController, scope, drawerState, totalXpState,
                            helpRouteState, showSettingsState, content,
                        )
                    }
                }
            }
        )

        // Inactivity dialog
        if (showInactivity) {
            // Dismissing also calls touch. Otherwise the last activity would still be older than
            // the timeout, and the loop would raise the dialog again within about two seconds.
            AlertDialog(
                onDismissRequest = { ActivityTracker.touch(); showInactivity = false },
                confirmButton = {
                    AppShellInactivityButton(showInactivityState)
                },
                text = { Text("Are you still there?") }
            )
        }

        // Daily limit modal
        val limitMessage by ApiClient.upgradePrompt.collectAsState()
        // An empty string means there is no prompt to show.
        if (limitMessage.isNotEmpty()) {
            // onDismissRequest is empty, so back and outside taps don't close this. It goes away
            // only when upgradePrompt is empty again, which its button does.
            AlertDialog(
                onDismissRequest = {},
                confirmButton = {
                    TextButton(onClick = AppShellUpgradePromptClear) { Text("OK") }
                },
                text = { Text(limitMessage) }
            )
        }

        // Feature help for the selected route
        helpRoute?.let { route ->
            FEATURE_GUIDES[route]?.let { guide ->
                FeatureHelpModal(guide, { helpRoute = null })
            }
        }

        // Settings sheet
        if (showSettings) {
            // skipPartiallyExpanded makes the sheet open fully rather than stopping at a
            // half-height state.
            ModalBottomSheet(
                onDismissRequest = { showSettings = false },
                sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            ) {
                SettingsScreen()
            }
        }
    }
}
