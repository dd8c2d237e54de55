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
    val error: String? = null
) {
    /**
     * A blank selectedLevel shows every story; any other value keeps only the stories whose level
     * matches it exactly.
     */
    val filteredStories: List<StorySummary>
        get() = if (selectedLevel.isBlank()) stories else stories.filter { it.level == selectedLevel }
}
