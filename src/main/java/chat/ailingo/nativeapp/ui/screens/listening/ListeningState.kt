/*
 * Holds one snapshot of listening practice: chosen settings, the loaded exercise, the user's
 * answers, the check result and per-question speaking progress.
 */
package chat.ailingo.nativeapp.ui.screens.listening

import chat.ailingo.nativeapp.data.model.ListeningCheckResponse
import chat.ailingo.nativeapp.data.model.ListeningExercise
import chat.ailingo.nativeapp.data.model.ListeningSpokenResult

/**
 * A data class, so changes are made by copying; recordingQuestion and checkingSpoken start at -1,
 * so at first no question counts as recording or being checked.
 */
data class ListeningState(
    val exType: String = "comprehension",
    val level: String = "my_level",
    val speed: Float = 1f,
    val loading: Boolean = false,
    val exercise: ListeningExercise? = null,
    val answers: List<Int> = emptyList(),
    val dictInputs: List<String> = emptyList(),
    val showTranscript: Boolean = false,
    val result: ListeningCheckResponse? = null,
    val error: String? = null,
    // Speaking practice per question — spoken results + recording state
    val spokenResults: Map<Int, ListeningSpokenResult> = emptyMap(),
    val recordingQuestion: Int = -1,
    val checkingSpoken: Int = -1,
)
