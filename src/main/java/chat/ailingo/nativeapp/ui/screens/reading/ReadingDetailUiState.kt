/*
 * Immutable snapshot of the reading screen: load progress, story or error, scroll percent,
 * completion and celebration flags.
 */
package chat.ailingo.nativeapp.ui.screens.reading

import chat.ailingo.nativeapp.data.model.StoryDetail

data class ReadingDetailUiState(
    val isLoading: Boolean = true,
    val story: StoryDetail? = null,
    val error: String? = null,
    val scrollPct: Int = 0,
    val completed: Boolean = false,
    val showCelebration: Boolean = false,
)
