/*
 * Function object that writes each chosen goal string into the shared selectedGoal state.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import androidx.compose.runtime.MutableState

internal class GoalSelectedHandler(private val selectedGoal: MutableState<String>) : (String) -> Unit {
override operator fun invoke(goal: String) { selectedGoal.value = goal }
}
