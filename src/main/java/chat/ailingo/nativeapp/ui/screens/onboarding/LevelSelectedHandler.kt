/*
 * Function object that writes each chosen level string into the shared selectedLevel state.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import androidx.compose.runtime.MutableState

internal class LevelSelectedHandler(private val selectedLevel: MutableState<String>) : (String) -> Unit {
override operator fun invoke(level: String) { selectedLevel.value = level }
}
