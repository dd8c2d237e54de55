/*
 * Each call creates new Compose state for a nullable string, starting null.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val QuizModeSelectedAnswerState: () -> MutableState<String?> = { mutableStateOf(null) }
