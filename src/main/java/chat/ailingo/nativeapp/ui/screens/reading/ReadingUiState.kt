/*
 * Holds the immutable state of the reading screen. That state covers the loaded stories, the list
 * filters and the story-generation form with its status. The stats and the level-filtered list are
 * computed again on each read.
 */
package chat.ailingo.nativeapp.ui.screens.reading

import chat.ailingo.nativeapp.data.model.StorySummary

data class ReadingUiState(
    val isLoading: Boolean = true,
    val stories: List<StorySummary> = emptyList(),
    val selectedLevel: String = "beginner",
    val genLevel: String = "beginner",
    val genTopic: String = "",
    val genLoading: Boolean = false,
    val genResult: String = "",
    val showLevelMenu: Boolean = false,
    val error: String? = null,
    val readingPattern: ReadingPattern = ReadingPattern(),
    val filterStatus: String = "all",
) {
    /** Counts over the loaded stories. */
    val stats: ReadingStats
        get() = ReadingStats(total = stories.size, completed = stories.count { it.completed }, byLevel = stories.groupingBy { it.level ?: "" }.eachCount())

    /**
     * A blank selectedLevel shows every story. Otherwise only exact level matches are kept, so
     * stories with a null level are hidden.
     */
    val filteredStories: List<StorySummary>
        get() = if (selectedLevel.isBlank()) stories else stories.filter { it.level == selectedLevel }
}

/**
 * In byLevel, stories with no level are counted under the empty-string key.
 */
data class ReadingStats(
    val total: Int = 0,
    val completed: Int = 0,
    val byLevel: Map<String, Int> = emptyMap(),
)

/** Level suggestion and weekly stats; nothing loads them, so they stay empty unless set. */
data class ReadingPattern(
    val isLoading: Boolean = false,
    val levelSuggestion: String? = null,
    val stats: ReadingStats? = null,
)
