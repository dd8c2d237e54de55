/*
 * Holds the settings screen's state as Compose state and keeps it in step with local storage and
 * the remote account. On creation it reads the stored theme, STT provider, voice and speed off the
 * main thread, then applies them on the main thread. Each setter copies the state with one field
 * changed and, except for an unsaved speed change, calls save, which sends voice and speed to the
 * repository and then writes all four values locally.
 */
package chat.ailingo.nativeapp.ui.screens.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.CoreRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(
    private val coreRepository: CoreRepository,
    private val tokenManager: TokenManager
) : ViewModel() {

    /**
     * The private setter means only this class replaces the state, always by copy.
     */
    var uiState by mutableStateOf(SettingsUiState())
        private set

    init {
        // Voice and speed are restored with theme and STT provider, so a later save keeps them.
        viewModelScope.launch(Dispatchers.IO) {
            val savedTheme = tokenManager.getTheme()
            val savedStt = tokenManager.getSttProvider()
            val savedVoice = tokenManager.ttsVoice.first()
            val savedSpeed = tokenManager.voiceSpeed.first()
            
            // State is Compose snapshot state, so it is updated on the main thread
            withContext(Dispatchers.Main) {
                // A null stored voice or speed keeps the default from SettingsUiState, while theme
                // and STT provider are applied as stored.
                uiState = uiState.copy(
                    themeMode = savedTheme, sttProvider = savedStt,
                    ttsVoice = savedVoice ?: uiState.ttsVoice, voiceSpeed = savedSpeed ?: uiState.voiceSpeed,
                )
            }
        }
    }

    fun setVoice(voice: String) {
        uiState = uiState.copy(ttsVoice = voice)
        save()
    }

    /**
     * With the default save = false the new speed stays only in uiState until a later save from
     * any setter, or a call with save = true, writes it out.
     */
    fun setSpeed(speed: Float, save: Boolean = false) {
        uiState = uiState.copy(voiceSpeed = speed)
        if (save) save()
    }

    fun setTheme(mode: String) {
        uiState = uiState.copy(themeMode = mode)
        save()
    }

    fun setSttProvider(provider: String) {
        uiState = uiState.copy(sttProvider = provider)
        save()
    }

    private fun save() {
        // uiState is read inside the coroutine, so it writes whatever state is current when the
        // coroutine runs.
        viewModelScope.launch(Dispatchers.IO) {
            // The remote result is ignored; local settings are saved regardless
            coreRepository.updateSettings(uiState.ttsVoice, uiState.voiceSpeed)
            tokenManager.saveSettings(uiState.ttsVoice, uiState.voiceSpeed)
            tokenManager.saveTheme(uiState.themeMode)
            tokenManager.saveSttProvider(uiState.sttProvider)
        }
    }
}
