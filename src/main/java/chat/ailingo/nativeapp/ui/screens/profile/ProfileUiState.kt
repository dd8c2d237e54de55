package chat.ailingo.nativeapp.ui.screens.profile

import chat.ailingo.nativeapp.data.model.Achievement

/**
 * isLoading starts true, so the screen shows loading until load() replaces this state.
 */
data class ProfileUiState(
    val isLoading: Boolean = true,
    val email: String? = null,
    val displayName: String? = null,
    val plan: String? = null,
    val xp: Int = 0,
    val streak: Int = 0,
    val achievements: List<Achievement> = emptyList(),
    val error: String? = null,
    // Result of the last password change, shown under the form.
    val passwordMessage: String? = null,
)
