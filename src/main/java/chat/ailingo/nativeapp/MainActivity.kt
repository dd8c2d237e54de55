package chat.ailingo.nativeapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import chat.ailingo.nativeapp.ui.components.intro.IntroManager
import chat.ailingo.nativeapp.ui.navigation.AILingoNavHost
import chat.ailingo.nativeapp.ui.theme.AILingoTheme
import chat.ailingo.nativeapp.ui.util.AchievementManager
import chat.ailingo.nativeapp.ui.util.NavUsageTracker

/**
 * The launcher Activity. Compose is hosted directly in it, because AppShell and AILingoTheme cast
 * the context to Activity.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ServiceLocator.init(this)
        IntroManager.init(this)
        AchievementManager.init(this)
        NavUsageTracker.init(this)
        setContent {
            // The theme chosen in Settings is stored through TokenManager.saveTheme.
            val themeMode by ServiceLocator.tokenManager.themeMode.collectAsState(initial = "light")
            AILingoTheme(themeMode = themeMode ?: "light") {
                AILingoNavHost(
                    tokenManager = ServiceLocator.tokenManager,
                    authRepository = ServiceLocator.authRepository,
                )
            }
        }
    }
}
