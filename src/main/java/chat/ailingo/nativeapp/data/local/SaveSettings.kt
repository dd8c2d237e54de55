package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Only non-null settings are written; the voice speed is stored as text. */
internal suspend fun saveSettings(prefs: MutablePreferences, ttsVoice: String?, voiceSpeed: Float?) {
    if (ttsVoice != null) {
        prefs[TokenManager.TTS_VOICE_KEY] = ttsVoice
    }
    if (voiceSpeed != null) {
        // Stored via Float.toString, so 1.0f is saved as "1.0"; readers must parse it back.
        prefs[TokenManager.VOICE_SPEED_KEY] = voiceSpeed.toString()
    }
}
