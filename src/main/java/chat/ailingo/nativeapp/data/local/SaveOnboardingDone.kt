package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveOnboardingDone(prefs: MutablePreferences) {
    // Only ever sets the flag to true; nothing here resets it.
    prefs[TokenManager.ONBOARDING_DONE_KEY] = true
}
