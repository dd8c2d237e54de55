package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveSttProvider(prefs: MutablePreferences, provider: String) {
    // Stores the provider name as given; no check that it is known.
    prefs[TokenManager.STT_PROVIDER_KEY] = provider
}
