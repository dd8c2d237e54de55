/*
 * Each call creates new Compose boolean state, starting false.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val QuizModeShowResultState: () -> MutableState<Boolean> = { mutableStateOf(false) }
