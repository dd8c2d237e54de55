/*
 * Each call creates a new Compose integer state starting at zero.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal val QuizModeScoreState: () -> MutableIntState = { mutableIntStateOf(0) }
