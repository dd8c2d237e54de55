package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository

/**
 * Root navigation graph for the app. Both dependencies default to null, so the graph can be built
 * without them; each screen below then receives null and an isAuthenticated of false.
 */
@Composable
fun AILingoNavHost(
    navController: NavHostController = rememberNavController(),
    tokenManager: TokenManager? = null,
    authRepository: AuthRepository? = null
) {
    // This only checks that both dependencies were supplied. It does not look at any stored token,
    // so it stays true even when no user is logged in.
    val isAuthenticated = tokenManager != null && authRepository != null
    // Every launch enters through the splash screen, which picks the first real destination.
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
        // Onboarding, login and register get only the controller, never the token manager or
        // repository.
        composable("onboarding") {
            OnboardingScreen(navController = navController)
        }
        composable("tone_practice") {
            TonePracticeScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("login") {
            LoginScreen(navController = navController)
        }
        composable("register") {
            RegisterScreen(navController = navController)
        }
        composable("dashboard") {
            DashboardScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        // The route string has no placeholders for these arguments, so a plain navigate("lessons")
        // reads the defaults of -1 and false.
        composable(
            route = "lessons",
            arguments = listOf(
                navArgument("completedLessonId") { type = NavType.IntType; defaultValue = -1 },
                navArgument("lessonWasJustCompleted") { type = NavType.BoolType; defaultValue = false }
            )
        ) {
            LessonsScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        // The path segment must parse as an Int. A call such as "lesson/abc" matches no
        // destination, and navigate() throws.
        composable(
            route = "lesson/{lessonId}",
            arguments = listOf(navArgument("lessonId") { type = NavType.IntType })
        ) {
            LessonScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("flashcards") {
            FlashcardsScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("talk") {
            TalkScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("pinyin") {
            PinyinScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("speak_test") {
            SpeakTestScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("reading") {
            ReadingScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        // This is a separate destination from "reading". "reading" opens the list, and "reading/7"
        // opens the story with storyId 7.
        composable(
            route = "reading/{storyId}",
            arguments = listOf(navArgument("storyId") { type = NavType.IntType })
        ) {
            StoryScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("writing") {
            WritingScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("chunks") {
            ChunksScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        // Listening & HSK Exam
        composable("listening") {
            ListeningScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("hsk_exam") {
            HskExamScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("profile") {
            ProfileScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("settings") {
            SettingsScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("plans") {
            PlansScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("coach") {
            CoachScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        composable("leaderboard") {
            LeaderboardScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
        // Admin
        composable("admin") {
            AdminScreen(isAuthenticated = isAuthenticated, navController = navController, tokenManager = tokenManager, authRepository = authRepository)
        }
    }
}
