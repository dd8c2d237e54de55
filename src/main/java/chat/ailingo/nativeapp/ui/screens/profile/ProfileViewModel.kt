/*
 * Backs the profile screen with one Compose-observed state object that two coroutine methods
 * write. load fetches profile and XP stats on the IO dispatcher, then rebuilds the whole state on
 * the main thread. changePassword calls the auth API and sets only its result message, so a later
 * load clears that message.
 */
package chat.ailingo.nativeapp.ui.screens.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.model.ChangePasswordRequest
import chat.ailingo.nativeapp.data.repository.CoreRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileViewModel(
    private val coreRepository: CoreRepository,
    private val tokenManager: TokenManager,
) : ViewModel() {

    var uiState by mutableStateOf(ProfileUiState())
        private set

    /**
     * Each fetch failure becomes null via getOrNull, so a failed call still ends loading and shows
     * zeros, empty lists and null text, not an error.
     */
    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            val profile = coreRepository.profile().getOrNull()
            val xp = coreRepository.xpStats().getOrNull()
            withContext(Dispatchers.Main) {
                uiState = ProfileUiState(
                    isLoading = false,
                    email = profile?.user?.email,
                    displayName = profile?.user?.displayName,
                    plan = profile?.user?.plan,
                    xp = xp?.totalXp ?: 0,
                    streak = xp?.streakCount ?: 0,
                    achievements = profile?.achievements ?: emptyList(),
                )
            }
        }
    }

    fun changePassword(old: String, new: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val message = try {
                val resp = ApiClient.authApi.changePassword(ChangePasswordRequest(old, new))
                // A failed reply with no readable detail, such as code 400, yields "Password
                // change failed (400)".
                if (resp.isSuccessful) resp.body()?.message ?: "Password changed"
                else ApiClient.detailOf(resp.errorBody()?.string()) ?: "Password change failed (${resp.code()})"
            } catch (e: Exception) {
                "Password change failed: ${e.message}"
            }
            // copy keeps the loaded profile fields and changes only the message.
            withContext(Dispatchers.Main) { uiState = uiState.copy(passwordMessage = message) }
        }
    }
}
