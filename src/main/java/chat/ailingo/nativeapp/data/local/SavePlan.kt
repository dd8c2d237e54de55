package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun savePlan(prefs: MutablePreferences, plan: String) {
    // Replaces only the plan entry; the other auth fields stay unchanged.
    prefs[TokenManager.PLAN_KEY] = plan
}
