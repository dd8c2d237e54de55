package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveAuthData(
    prefs: MutablePreferences,
    token: String,
    userId: String,
    email: String,
    plan: String,
    isAdmin: Boolean,
    displayName: String?
) {
    prefs[TokenManager.TOKEN_KEY] = token
    prefs[TokenManager.USER_ID_KEY] = userId
    prefs[TokenManager.EMAIL_KEY] = email
    prefs[TokenManager.PLAN_KEY] = plan
    prefs[TokenManager.IS_ADMIN_KEY] = isAdmin
    // A null display name leaves any previously stored name in place rather than removing it.
    if (displayName != null) {
        prefs[TokenManager.DISPLAY_NAME_KEY] = displayName
    }
}
