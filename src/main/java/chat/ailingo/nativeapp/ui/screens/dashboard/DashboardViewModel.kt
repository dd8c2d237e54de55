/*
 * Builds the dashboard screen state, either from values left in a preload cache or from fresh
 * repository calls, and exposes it as one Compose-observable object. load() checks the cache
 * first. If a dashboard entry is there, it uses up every cached entry, fills the state at once and
 * then refetches only daily content in the background. If not, it awards login XP and fetches
 * profile, XP stats, quests, dashboard and coach summary concurrently, then fetches daily content
 * for a level taken from the dashboard, all under one 15-second timeout. Writes made from
 * background coroutines switch to the main dispatcher.
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.model.CoachSummaryResponse
import chat.ailingo.nativeapp.data.model.DailyContentResponse
import chat.ailingo.nativeapp.data.model.DailyQuest
import chat.ailingo.nativeapp.data.model.DashboardResponse
import chat.ailingo.nativeapp.data.model.XpStatsResponse
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.data.repository.CoreRepository
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class DashboardViewModel(
    private val coreRepository: CoreRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Compose state, so each assignment recomposes readers; the private setter means only load()
     * replaces it, with whole new objects except the daily-content refresh, which copies.
     */
    var uiState by mutableStateOf(DashboardUiState())
        private set

    fun load() {
        // Only a non-null DashboardResponse selects the cached path; the other cached entries may
        // be null or of another type, in which case their safe casts give null and their fields
        // fall back.
        val cached = chat.ailingo.nativeapp.ui.screens.auth.DashboardPreloadCache.dashboard as? DashboardResponse
        if (cached != null) {
            val xp      = chat.ailingo.nativeapp.ui.screens.auth.DashboardPreloadCache.xpStats as? XpStatsResponse
            val daily   = chat.ailingo.nativeapp.ui.screens.auth.DashboardPreloadCache.dailyContent as? DailyContentResponse
            // Elements that are not DailyQuest are dropped, and a missing list becomes empty.
            val quests  = (chat.ailingo.nativeapp.ui.screens.auth.DashboardPreloadCache.quests as? List<*>)
                ?.filterIsInstance<DailyQuest>() ?: emptyList()
            val coach   = chat.ailingo.nativeapp.ui.screens.auth.DashboardPreloadCache.coachMessage as? CoachSummaryResponse

            // clear so next visit does a fresh fetch
            chat.ailingo.nativeapp.ui.screens.auth.DashboardPreloadCache.dashboard     = null
            chat.ailingo.nativeapp.ui.screens.auth.DashboardPreloadCache.xpStats = null
            chat.ailingo.nativeapp.ui.screens.auth.DashboardPreloadCache.dailyContent  = null
            chat.ailingo.nativeapp.ui.screens.auth.DashboardPreloadCache.quests        = null
            chat.ailingo.nativeapp.ui.screens.auth.DashboardPreloadCache.coachMessage  = null

            // Greeting follows the device's local hour: 0–11 is morning, 12–16 afternoon, 17–23
            // evening; for example, hour 16 gives afternoon and hour 17 gives evening.
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            val greeting = when {
                hour < 12 -> "Good Morning"
                hour < 17 -> "Good Afternoon"
                else      -> "Good Evening"
            }

            // XP figures prefer the cached XP stats and fall back to the dashboard's own counts,
            // while lesson and flashcard counts come only from the dashboard; the coach text
            // prefers coachMessage over headline.
            uiState = DashboardUiState(
                greeting         = greeting,
                coachMessage     = coach?.coachMessage ?: coach?.headline,
                insights         = coach?.insights.orEmpty(),
                nextSteps        = coach?.nextSteps.orEmpty(),
                streak           = xp?.streakCount ?: cached.streakCount,
                xpToday          = xp?.xpToday     ?: cached.xpToday,
                xpTotal          = xp?.totalXp     ?: cached.totalXp,
                lessonsDone      = cached.lessonCompleted,
                lessonsTotal     = cached.lessonTotal,
                flashcardsTotal  = cached.flashcardTotal,
                quests           = quests,
                wordOfDay        = daily?.wordOfDay,
                shortStory       = daily?.shortStory,
                speakingChallenge = daily?.speakingChallenge,
                isLoading        = false
            )

            // refresh daily content in background with correct level
            viewModelScope.launch(Dispatchers.IO) {
                // Level is lessons completed plus one, so 4 completed lessons request level 5.
                val level = cached.lessonCompleted + 1
                // A failed result yields null, which leaves the preloaded daily content on screen
                // unchanged.
                coreRepository.dailyContent(level).getOrNull()?.let { fresh ->
                    withContext(Dispatchers.Main) {
                        // copy keeps every other field, so only the three daily-content fields are
                        // replaced.
                        uiState = uiState.copy(
                            wordOfDay         = fresh.wordOfDay,
                            shortStory        = fresh.shortStory,
                            speakingChallenge = fresh.speakingChallenge
                        )
                    }
                }
            }
            // Returning here keeps the network path below from running.
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The timeout covers every awaited call and the sequential daily-content fetch; on
                // expiry the timeout exception is caught below like any other Exception.
                withTimeout(15_000L) {
                    coroutineScope {
                        // XP award is fire-and-forget, and its exceptions are swallowed so they
                        // cannot cancel the sibling fetches; its result is never awaited, although
                        // the scope still waits for it before finishing.
                        async {
                            try {
                                coreRepository.awardXp("daily_login")
                            } catch (e: Exception) {
                            }
                        }
                        // These five requests run concurrently; getOrNull turns a failed result
                        // into null, so one failing call only blanks its own fields.
                        val profileD      = async { coreRepository.profile() }
                        val xpStatsD      = async { coreRepository.xpStats() }
                        val questsD       = async { coreRepository.xpQuests() }
                        val dashboardD    = async { coreRepository.dashboard() }
                        val coachD        = async { coreRepository.coachSummary() }

                        val profile   = profileD.await().getOrNull()
                        val xpStats   = xpStatsD.await().getOrNull()
                        val quests    = questsD.await().getOrNull().orEmpty()
                        val dashboard = dashboardD.await().getOrNull()
                        val coach     = coachD.await().getOrNull()

                        // daily content uses the actual lesson level — done after dashboard resolves
                        val currentLevel = (dashboard?.lessonCompleted ?: 0) + 1
                        // Runs only after all awaits; if the dashboard failed, the level defaults
                        // to 1.
                        val daily = coreRepository.dailyContent(currentLevel).getOrNull()

                        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                        val greeting = when {
                            hour < 12 -> "Good Morning"
                            hour < 17 -> "Good Afternoon"
                            else      -> "Good Evening"
                        }

                        withContext(Dispatchers.Main) {
                            // Debug log of the fetched daily content and its three fields.
                            android.util.Log.d("Dashboard", "daily=$daily w={${daily?.wordOfDay}} s={${daily?.shortStory}} sp={${daily?.speakingChallenge}}")
                            // Each XP figure falls back from XP stats to dashboard to 0; for
                            // example, xpStats null and dashboard.xpToday 30 gives 30.
                            uiState = DashboardUiState(
                                isLoading         = false,
                                greeting          = greeting,
                                coachMessage      = coach?.coachMessage ?: coach?.headline,
                                insights          = coach?.insights.orEmpty(),
                                nextSteps         = coach?.nextSteps.orEmpty(),
                                streak            = xpStats?.streakCount   ?: dashboard?.streakCount   ?: 0,
                                xpToday           = xpStats?.xpToday       ?: dashboard?.xpToday       ?: 0,
                                xpTotal           = xpStats?.totalXp       ?: dashboard?.totalXp       ?: 0,
                                quests            = quests,
                                lessonsDone       = dashboard?.lessonCompleted ?: 0,
                                lessonsTotal      = dashboard?.lessonTotal     ?: 0,
                                flashcardsTotal   = dashboard?.flashcardTotal  ?: 0,
                                wordOfDay         = daily?.wordOfDay,
                                shortStory        = daily?.shortStory,
                                speakingChallenge = daily?.speakingChallenge
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception, including the timeout, replaces the whole state with an error and
                // discards partial data; a null message falls back to fixed text.
                withContext(Dispatchers.Main) {
                    uiState = DashboardUiState(isLoading = false, error = e.message ?: "Failed to load dashboard")
                }
            }
        }
    }

}
