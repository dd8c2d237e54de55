package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveStreakAlertsEnabled(prefs: MutablePreferences, enabled: Boolean) {
    // Overwrites the streak alerts flag; other entries stay as they were.
    prefs[TokenManager.STREAK_ALERTS_KEY] = enabled
}
