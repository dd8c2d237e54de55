/*
 * Stores lessons_intro_seen as false in the private app_flags preferences, written in the
 * background by apply, and then calls onComplete.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import android.content.Context

import kotlinx.coroutines.CoroutineScope

internal class CompleteOnboardingMain(private val context: Context, private val onComplete: () -> Unit) {
suspend fun CoroutineScope.execute() {
    context.getSharedPreferences("app_flags", Context.MODE_PRIVATE)
        .edit().putBoolean("lessons_intro_seen", false).apply()
    onComplete()
}
}
