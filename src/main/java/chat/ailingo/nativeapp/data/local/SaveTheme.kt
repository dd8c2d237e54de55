package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveTheme(prefs: MutablePreferences, mode: String) {
    // The mode string is stored unchecked and replaces any earlier theme.
    prefs[TokenManager.THEME_KEY] = mode
}
