/*
 * Immutable state for a chunks screen: a loading flag, the chunk list and categories, and separate
 * index, score and message fields for a quiz flow and a speaking flow.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

import chat.ailingo.nativeapp.data.model.ChunkCategory
import chat.ailingo.nativeapp.data.model.ChunkItem

/**
 * Defaults mean a loading screen with no data and both flows at their first item with zero scores.
 */
data class ChunksUiState(
    val isLoading: Boolean = true,
    val chunks: List<ChunkItem> = emptyList(),
    val categories: List<ChunkCategory> = emptyList(),

    // Quiz state
    val quizItems: List<ChunkItem> = emptyList(),
    val quizIdx: Int = 0,
    val quizCorrect: Int = 0,
    val quizResult: String = "",
    val quizDisabled: Boolean = false,

    // Speak state
    val speakItems: List<ChunkItem> = emptyList(),
    val speakIdx: Int = 0,
    val speakCorrect: Int = 0,
    val speakWrong: Int = 0,
    val speakStatus: String = "",
    val speakResult: String = "",
    val speakPhase: String = "",
)
