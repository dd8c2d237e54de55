/*
 * Function object that sets the shared showChineseNamePrompt state to true and never sets it back
 * to false.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import androidx.compose.runtime.MutableState

internal class ShowChineseNamePromptHandler(private val showChineseNamePrompt: MutableState<Boolean>) : () -> Unit {
override operator fun invoke() { showChineseNamePrompt.value = true }
}
