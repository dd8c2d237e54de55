package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removes every stored entry, so all auth data and settings go.
 */
internal suspend fun clearPreferences(prefs: MutablePreferences) {
    prefs.clear()
}
