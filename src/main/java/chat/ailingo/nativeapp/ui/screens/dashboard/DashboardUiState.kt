/*
 * Immutable snapshot of dashboard data: greeting, coach text, streak, progress counts, quests and
 * daily content; as a data class, a changed state comes from copy() and is compared by value.
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import chat.ailingo.nativeapp.data.model.CoachInsight
import chat.ailingo.nativeapp.data.model.CoachNextStep
import chat.ailingo.nativeapp.data.model.DailyQuest
import chat.ailingo.nativeapp.data.model.ShortStory
import chat.ailingo.nativeapp.data.model.SpeakingChallenge
import chat.ailingo.nativeapp.data.model.WordOfDay

/**
 * isLoading alone defaults to true, so a freshly built instance stands for a dashboard still
 * waiting for its first data.
 */
data class DashboardUiState(
    val isLoading: Boolean = true,
    val greeting: String = "",
    val coachMessage: String? = null,
    val insights: List<CoachInsight> = emptyList(),
    val nextSteps: List<CoachNextStep> = emptyList(),

    val streak: Int = 0,

    // Stats
    val xpToday: Int = 0,
    val xpTotal: Int = 0,
    val lessonsDone: Int = 0,
    val lessonsTotal: Int = 0,
    val flashcardsTotal: Int = 0,

    // Quests
    val quests: List<DailyQuest> = emptyList(),

    // Daily content
    val wordOfDay: WordOfDay? = null,
    val shortStory: ShortStory? = null,
    val speakingChallenge: SpeakingChallenge? = null,

    val error: String? = null,
)
