/*
 * Reads two saved-state keys from the back stack entry as observed Compose state and passes them
 * to the lessons screen inside the shell, which can open a lesson route or clear the completed id.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.screens.lessons.LessonsScreen

// Lessons route: shows the lessons screen inside the app shell and reports a just-completed lesson.
@Composable
internal fun AnimatedContentScope.LessonsDestination(
    entry: NavBackStackEntry,
    authenticated: Boolean,
    navController: NavHostController,
    tokenManager: TokenManager?,
    authRepository: AuthRepository?,
) {
    // Defaults to an empty string when no id is stored, and the same empty value is written back
    // once the animation is consumed.
    val completedId by entry.savedStateHandle
            .getStateFlow("completedLessonId", "")
            .collectAsState()
    // Defaults to false when the key is absent.
    val lessonWasJustCompleted by entry.savedStateHandle
            .getStateFlow("lessonWasJustCompleted", false)
            .collectAsState()
    // Unauthenticated users get nothing drawn for this route.
    if (authenticated) {
        // Both dependencies must be non-null when authenticated, or the !! assertions throw.
        AppShell(navController, tokenManager!!, authRepository!!) {
            // The lesson id goes straight into the route, so id 7 gives "lesson/7".
            LessonsScreen(
                completedLessonId = completedId,
                lessonWasJustCompleted = lessonWasJustCompleted,
                onNavigateToLesson = { lessonId -> navController.navigate("lesson/$lessonId") },
                onConsumeAnimation = {
                    entry.savedStateHandle["completedLessonId"] = ""
                },
            )
        }
    }
}
