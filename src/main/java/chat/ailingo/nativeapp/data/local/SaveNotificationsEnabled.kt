package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveNotificationsEnabled(prefs: MutablePreferences, enabled: Boolean) {
    // Stores the notifications flag under its own key, replacing earlier values.
    prefs[TokenManager.NOTIFICATIONS_ENABLED_KEY] = enabled
}
