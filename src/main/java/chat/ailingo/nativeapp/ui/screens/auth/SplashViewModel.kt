/*
 * Picks the splash screen's destination and, for a logged-in user who needs no onboarding, fills
 * DashboardPreloadCache before signaling readiness. checkAuthAndPreload must run first: it checks
 * the stored token through AuthRepository and stores the chosen callback, which navigate() then
 * fires. An exception or timeout while fetching the profile clears the token. onDashboardReady
 * runs on the main dispatcher, either right away or once the dashboard result is cached.
 */
package chat.ailingo.nativeapp.ui.screens.auth

import androidx.lifecycle.ViewModel
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.components.intro.IntroManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class SplashViewModel(
    private val tokenManager: TokenManager,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Stays null until checkAuthAndPreload picks a destination, so an earlier navigate() call does
     * nothing.
     */
    private var navigateTarget: (() -> Unit)? = null

    fun navigate() {
        navigateTarget?.invoke()
    }

    suspend fun checkAuthAndPreload(
        onLogin: () -> Unit,
        onDashboard: () -> Unit,
        onOnboarding: () -> Unit = onDashboard,
        onDashboardReady: () -> Unit = {}
    ) {
        var isLoggedIn = false
        var needsOnboarding = false
        
        val token = tokenManager.getToken()
        if (!token.isNullOrBlank()) {
            try {
                // After 8000 ms this throws TimeoutCancellationException, which lands in the catch
                // below; the outer coroutine is still active there, so the token is cleared.
                val meResult = withTimeout(8000L) { authRepository.me() }
                // A failed result that throws nothing keeps the token, but isLoggedIn stays false,
                // so the user goes to login.
                if (meResult.isSuccess) {
                    val user = meResult.getOrNull()
                    // The intros this user has already seen on other devices are merged locally.
                    user?.let { IntroManager.syncFromServer(it.introsSeen) }
                    // A successful result with a null user still counts as logged in and skips
                    // onboarding.
                    if (user != null && !user.onboardingDone) {
                        needsOnboarding = true
                    }
                    isLoggedIn = true
                }
            } catch (e: Exception) {
                // Cancelled by the screen going away, not timed out: the token stays.
                currentCoroutineContext().ensureActive()
                tokenManager.clear()
            }
        }

        // Determinar destino
        navigateTarget = when {
            !isLoggedIn -> onLogin
            needsOnboarding -> onOnboarding
            else -> onDashboard
        }

        // Precargar Dashboard si está loggeado
        if (isLoggedIn && !needsOnboarding) {
            withContext(Dispatchers.IO) {
                try {
                    val r = ServiceLocator.coreRepository
                    // Fetch de Dashboard en paralelo
                    val dashboardDeferred = async { r.dashboard().getOrNull() }
                    val xpDeferred = async { r.xpStats().getOrNull() }
                    val contentDeferred = async { r.dailyContent().getOrNull() }
                    val questsDeferred = async { r.xpQuests().getOrNull() }
                    val coachDeferred = async { r.coachSummary().getOrNull() }

                    DashboardPreloadCache.dashboard = dashboardDeferred.await()
                    // Readiness is signaled as soon as the dashboard value is cached, so the other
                    // four cache fields may not be written yet.
                    withContext(Dispatchers.Main) {
                        onDashboardReady()
                    }
                    DashboardPreloadCache.xpStats = xpDeferred.await()
                    DashboardPreloadCache.dailyContent = contentDeferred.await()
                    DashboardPreloadCache.quests = questsDeferred.await()
                    DashboardPreloadCache.coachMessage = coachDeferred.await()
                } catch (e: Exception) {
                    // Falla silenciosa en precarga; the start button still shows.
                    withContext(Dispatchers.Main) { onDashboardReady() }
                }
            }
        } else {
            // No hay precarga, llamamos al ready de inmediato
            withContext(Dispatchers.Main) {
                onDashboardReady()
            }
        }
    }
}
