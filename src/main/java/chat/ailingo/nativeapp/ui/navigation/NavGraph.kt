/*
 * Builds the app's Compose navigation graph, which maps each route string to a screen and starts
 * at "splash". The stored token is watched as state, and an authentication flag is derived from it
 * on each recomposition. The flag is passed to the screens and destination helpers that need it.
 * Most feature routes draw their screen only when the flag is true, wrapped in AppShell with the
 * non-null manager and repository. Routes for a single lesson or story carry that id as a path
 * argument.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.screens.auth.RegisterScreen
import chat.ailingo.nativeapp.ui.screens.auth.SplashScreen
import chat.ailingo.nativeapp.ui.screens.chunks.ChunksScreen
import chat.ailingo.nativeapp.ui.screens.conversation.TalkScreen
import chat.ailingo.nativeapp.ui.screens.dashboard.DashboardScreen
import chat.ailingo.nativeapp.ui.screens.flashcards.FlashcardsScreen
import chat.ailingo.nativeapp.ui.screens.lessons.LessonScreen
import chat.ailingo.nativeapp.ui.screens.onboarding.OnboardingScreen
import chat.ailingo.nativeapp.ui.screens.reading.ReadingDetailScreen
import chat.ailingo.nativeapp.ui.screens.reading.ReadingScreen
import kotlinx.coroutines.flow.flowOf

/**
 * Both dependencies default to null, so the graph can be built without them. In that case
 * isAuthenticated stays false, and every route guarded by it below draws nothing.
 */
@Composable
fun AILingoNavHost(
    navController: NavHostController = rememberNavController(),
    tokenManager: TokenManager? = null,
    authRepository: AuthRepository? = null
) {
    // Both dependencies must be supplied and a token stored; the token is watched, so a log-in or
    // log-out recomposes the graph.
    val token by remember(tokenManager) { tokenManager?.token ?: flowOf(null) }.collectAsState(tokenManager?.tokenSync())
    // isNullOrBlank treats a token of only spaces the same as no token, so the flag is false for
    // it.
    val isAuthenticated = tokenManager != null && authRepository != null && !token.isNullOrBlank()
    NavHost(navController = navController, startDestination = "splash") {
        composable("splash") {
            // Leaving the splash screen removes it from the back stack
            SplashScreen(
                onNavigateToLogin = {
                    navController.navigate("login") {
                        popUpTo("splash") { inclusive = true }
                    }
                },
                onNavigateToDashboard = {
                    navController.navigate("dashboard") {
                        popUpTo("splash") { inclusive = true }
                    }
                },
                onNavigateToOnboarding = {
                    navController.navigate("onboarding") {
                        popUpTo("splash") { inclusive = true }
                    }
                }
            )
        }
        composable("onboarding") {
            OnboardingScreen(navController = navController)
        }
        composable("tone_practice") {
            // The helper returns a composable function, and it is invoked right away with this
            // route's scope and back-stack entry. The login, listening, exam, profile, settings,
            // plans, coach, leaderboard and admin routes use the same pattern.
            AppShellTonePracticeContent(isAuthenticated, navController, tokenManager, authRepository)(this, it)
        }
        composable("login") {
            LoginRoute(navController)(this, it)
        }
        composable("register") {
            RegisterScreen(navController = navController)
        }
        composable("dashboard") {
            DashboardScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        // The route string has no placeholders for these arguments, so a plain navigate("lessons")
        // reads the defaults of "" and false. The lesson route hands its result back through this
        // entry's savedStateHandle.
        composable(
            route = "lessons",
            arguments = listOf(
                navArgument("completedLessonId") { type = NavType.StringType; defaultValue = "" },
                navArgument("lessonWasJustCompleted") { type = NavType.BoolType; defaultValue = false }
            )
        ) {
            // The back-stack entry itself is handed over so the destination can read the two
            // default arguments declared above and the savedStateHandle result.
            LessonsDestination(it, isAuthenticated, navController, tokenManager, authRepository)
        }
        composable(
            route = "lesson/{lessonId}",
            arguments = listOf(navArgument("lessonId") { type = NavType.StringType })
        ) {
            // The !! operators cannot throw here, because isAuthenticated is true only when
            // tokenManager and authRepository are both non-null. When the flag is false, the route
            // composes nothing and does not navigate anywhere.
            if (isAuthenticated) AppShell(navController, tokenManager!!, authRepository!!) {
                LessonScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
            }
        }
        composable("flashcards") {
            // FlashcardsScreen takes no arguments, so only the AppShell wrapper receives the
            // dependencies.
            if (isAuthenticated) AppShell(navController, tokenManager!!, authRepository!!) { FlashcardsScreen() }
        }
        composable("talk") {
            if (isAuthenticated) AppShell(navController, tokenManager!!, authRepository!!) {
                TalkScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
            }
        }
        composable("pinyin") {
            // Here AppShell's content is a value defined outside this function, passed as the
            // fourth argument instead of a trailing lambda. The speak_test and writing routes do
            // the same.
            if (isAuthenticated) AppShell(navController, tokenManager!!, authRepository!!, pinyinScreenEntry)
        }
        composable("speak_test") {
            if (isAuthenticated) AppShell(navController, tokenManager!!, authRepository!!, speakTestScreenEntry)
        }
        composable("reading") {
            if (isAuthenticated) AppShell(navController, tokenManager!!, authRepository!!) {
                ReadingScreen(
                    onNavigateToStory = { storyId -> navController.navigate("reading/$storyId") },
                    onNavigateToPlans = { navController.navigate("plans") },
                )
            }
        }
        composable(
            route = "reading/{storyId}",
            arguments = listOf(navArgument("storyId") { type = NavType.StringType })
        ) { entry ->
            if (isAuthenticated) AppShell(navController, tokenManager!!, authRepository!!) {
                ReadingDetailScreen(
                    storyId = entry.arguments?.getString("storyId") ?: "",
                    onNavigateBack = { navController.popBackStack() },
                )
            }
        }
        composable("writing") {
            if (isAuthenticated) AppShell(navController, tokenManager!!, authRepository!!, newWritingScreenEntry)
        }
        composable("chunks") {
            if (isAuthenticated) AppShell(navController, tokenManager!!, authRepository!!) {
                ChunksScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
            }
        }
        // Listening & HSK Exam
        composable("listening") {
            // These helpers receive the flag and both dependencies with no guard at the route
            // level, so each one decides for itself what to show when the user is not
            // authenticated.
            ListeningDestination(isAuthenticated, navController, tokenManager, authRepository)(this, it)
        }
        composable("hsk_exam") {
            HskExamDestination(isAuthenticated, navController, tokenManager, authRepository)(this, it)
        }
        composable("profile") {
            ProfileDestination(isAuthenticated, navController, tokenManager, authRepository)(this, it)
        }
        composable("settings") {
            SettingsDestination(isAuthenticated, navController, tokenManager, authRepository)(this, it)
        }
        composable("plans") {
            PlansDestination(isAuthenticated, navController, tokenManager, authRepository)(this, it)
        }
        composable("coach") {
            CoachDestination(isAuthenticated, navController, tokenManager, authRepository)(this, it)
        }
        composable("leaderboard") {
            LeaderboardDestination(isAuthenticated, navController, tokenManager, authRepository)(this, it)
        }
        // Admin
        composable("admin") {
            AdminDestination(isAuthenticated, navController, tokenManager, authRepository)(this, it)
        }
    }
}
