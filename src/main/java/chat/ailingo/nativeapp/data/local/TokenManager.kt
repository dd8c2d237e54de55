package chat.ailingo.nativeapp.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class TokenManager(private val context: Context) {

    companion object {
        // ── DataStore keys ────────────────────────────────────────────────────
        private val TOKEN_KEY               = stringPreferencesKey("access_token")
        private val USER_ID_KEY             = stringPreferencesKey("user_id")
        private val PLAN_KEY                = stringPreferencesKey("plan")
        private val IS_ADMIN_KEY            = booleanPreferencesKey("is_admin")
        private val EMAIL_KEY               = stringPreferencesKey("email")
        private val DISPLAY_NAME_KEY        = stringPreferencesKey("display_name")
        private val ONBOARDING_DONE_KEY     = booleanPreferencesKey("onboarding_done")
        private val TTS_VOICE_KEY           = stringPreferencesKey("tts_voice")
        private val VOICE_SPEED_KEY         = stringPreferencesKey("voice_speed")
        private val THEME_KEY               = stringPreferencesKey("theme_mode")
        private val STT_PROVIDER_KEY        = stringPreferencesKey("stt_provider")
        private val NOTIFICATIONS_ENABLED_KEY = booleanPreferencesKey("notifications_enabled")
        private val STREAK_ALERTS_KEY       = booleanPreferencesKey("streak_alerts_enabled")
    }

    // ── Lazily opened "emu_auth" SharedPreferences ──
    private val emuPrefs by lazy {
        context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE)
    }

    /**
     * Written from coroutines and read by tokenSync() on any thread, so writes must be visible
     * without locking.
     */
    @Volatile private var cachedToken: String? = null

    init {
        // Pre-warm the token cache on creation; failures leave the cache empty.
        try {
            // This blocks the constructing thread until DataStore and emu_auth are read; any
            // exception leaves cachedToken null until the next save.
            cachedToken = runBlocking { getToken() }
        } catch (e: Exception) {}
    }

    /** Synchronous token read from the in-memory cache. */
    fun tokenSync(): String? = cachedToken

    // ── Suspend reads (coroutine context) ─────────────────────────────────────
    // Most of these check DataStore first, then fall back to the "emu_auth" SharedPreferences.

    suspend fun getToken(): String? {
        // DataStore wins; the emu_auth "token" is used only when this key is absent.
        val ds = context.dataStore.data.first()[TOKEN_KEY]
        return ds ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE)
            .getString("token", null)
    }
    suspend fun getUserId(): String? {
        val ds = context.dataStore.data.first()[USER_ID_KEY]
        return ds ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE)
            .getString("user_id", null)
    }
    suspend fun getDisplayName(): String? = context.dataStore.data.first()[DISPLAY_NAME_KEY]
    suspend fun getOnboardingDone(): Boolean {
        // Only the emu_auth token counts here; a token saved in DataStore alone does not mark
        // onboarding done.
        val ds = context.dataStore.data.first()[ONBOARDING_DONE_KEY] ?: false
        if (ds) return true
        // Fallback: a stored token counts as onboarding already done
        val tok = context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getString("token", null)
        return tok != null
    }
    suspend fun getIsAdmin(): Boolean {
        val ds = context.dataStore.data.first()[IS_ADMIN_KEY] ?: false
        // A DataStore false, or a missing key, still lets a true in emu_auth win.
        if (ds) return true
        return context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getBoolean("is_admin", false)
    }
    suspend fun getPlan(): String? {
        val ds = context.dataStore.data.first()[PLAN_KEY]
        return ds ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getString("plan", null)
    }

    /**
     * Unified auth save.
     *
     * • Updates [cachedToken] first, so [tokenSync] sees the new token right away.
     * • Storage: DataStore via edit().
     */
    suspend fun saveAuthData(
        token: String?,
        userId: String?,
        email: String?,
        plan: String?,
        isAdmin: Boolean,
        displayName: String? = null,
    ) {
        // A null token clears the cache, but the edit below keeps any stored token, so tokenSync()
        // then returns null while getToken() may still return the stored one.
        cachedToken = token  // synchronous — visible to tokenSync() right away
        context.dataStore.edit { p ->
            token?.let { p[TOKEN_KEY] = it }
            userId?.let { p[USER_ID_KEY] = it }
            email?.let { p[EMAIL_KEY] = it }
            plan?.let { p[PLAN_KEY] = it }
            // Always written, so a save with isAdmin = false replaces an earlier true in
            // DataStore.
            p[IS_ADMIN_KEY] = isAdmin
            // Don't overwrite displayName with null — keep whatever was already stored
            if (!displayName.isNullOrEmpty()) p[DISPLAY_NAME_KEY] = displayName
            // onboardingDone is NOT touched here — it is written only by saveOnboardingDone()
        }
    }

    suspend fun saveOnboardingDone() {
        context.dataStore.edit { it[ONBOARDING_DONE_KEY] = true }
    }

    suspend fun savePlan(plan: String?) {
        // A null plan is stored as "free" rather than removing the key, so getPlan() stops falling
        // back to emu_auth.
        context.dataStore.edit { it[PLAN_KEY] = plan ?: "free" }
    }

    /** Persist a pending PayPal subscription id and plan */
    fun savePendingPaypal(id: String, plan: String) {
        emuPrefs.edit()
            .putString("paypal_pending_id", id)
            .putString("paypal_pending_plan", plan)
            .apply()
    }

    /** Returns (id, plan) if there is a pending PayPal subscription, else null */
    fun loadPendingPaypal(): Pair<String, String>? {
        // Both entries must be present; if either is missing, no pending subscription is reported.
        val id   = emuPrefs.getString("paypal_pending_id", null) ?: return null
        val plan = emuPrefs.getString("paypal_pending_plan", null) ?: return null
        return Pair(id, plan)
    }

    fun clearPendingPaypal() {
        emuPrefs.edit()
            .remove("paypal_pending_id")
            .remove("paypal_pending_plan")
            .apply()
    }

    suspend fun saveSettings(ttsVoice: String?, voiceSpeed: Float?) {
        context.dataStore.edit { p ->
            ttsVoice?.let { p[TTS_VOICE_KEY] = it }
            // Stored as text, e.g. 1.25f becomes "1.25"; voiceSpeed parses it back and yields null
            // for text that is not a number.
            voiceSpeed?.let { p[VOICE_SPEED_KEY] = it.toString() }
        }
    }

    suspend fun saveTheme(mode: String?) {
        context.dataStore.edit { it[THEME_KEY] = mode ?: "light" }
    }

    suspend fun getTheme(): String =
        context.dataStore.data.first()[THEME_KEY] ?: "light"

    suspend fun getSttProvider(): String =
        context.dataStore.data.first()[STT_PROVIDER_KEY] ?: "ondevice"

    suspend fun saveSttProvider(provider: String?) {
        context.dataStore.edit { it[STT_PROVIDER_KEY] = provider ?: "ondevice" }
    }

    suspend fun getNotificationsEnabled(): Boolean =
        context.dataStore.data.first()[NOTIFICATIONS_ENABLED_KEY] ?: true
    suspend fun saveNotificationsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[NOTIFICATIONS_ENABLED_KEY] = enabled }
    }

    suspend fun getStreakAlertsEnabled(): Boolean =
        context.dataStore.data.first()[STREAK_ALERTS_KEY] ?: true
    suspend fun saveStreakAlertsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[STREAK_ALERTS_KEY] = enabled }
    }

    suspend fun clear() {
        cachedToken = null
        // Only DataStore is cleared; emu_auth values stay, so getters that fall back to them still
        // return those values afterwards.
        context.dataStore.edit { it.clear() }
    }

    /**
     * emu_auth is read only inside map, so these flows emit only when DataStore changes; an
     * emu_auth-only change shows up on the next DataStore emission.
     */
    val token:           Flow<String?>  = context.dataStore.data.map {
        it[TOKEN_KEY] ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getString("token", null)
    }
    val userId:          Flow<String?>  = context.dataStore.data.map {
        it[USER_ID_KEY] ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getString("user_id", null)
    }
    val plan:            Flow<String?>  = context.dataStore.data.map {
        it[PLAN_KEY] ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getString("plan", null)
    }
    /**
     * Unlike getIsAdmin(), a stored DataStore false here hides a true in emu_auth.
     */
    val isAdmin:         Flow<Boolean>  = context.dataStore.data.map {
        it[IS_ADMIN_KEY] ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getBoolean("is_admin", false)
    }
    val email:           Flow<String?>  = context.dataStore.data.map {
        it[EMAIL_KEY] ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getString("email", null)
    }
    val displayName:     Flow<String?>  = context.dataStore.data.map { it[DISPLAY_NAME_KEY] }
    val onboardingDone:  Flow<Boolean> = context.dataStore.data.map {
        (it[ONBOARDING_DONE_KEY] ?: false) ||
            context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getString("token", null) != null
    }
    val ttsVoice:        Flow<String?>  = context.dataStore.data.map { it[TTS_VOICE_KEY] }
    val voiceSpeed:      Flow<Float?>   = context.dataStore.data.map { it[VOICE_SPEED_KEY]?.toFloatOrNull() }
    val themeMode:       Flow<String?>  = context.dataStore.data.map { it[THEME_KEY] }
    val sttProvider:     Flow<String?>  = context.dataStore.data.map { it[STT_PROVIDER_KEY] }
    val notificationsEnabled: Flow<Boolean> = context.dataStore.data.map { it[NOTIFICATIONS_ENABLED_KEY] ?: true }
    val streakAlertsEnabled:   Flow<Boolean> = context.dataStore.data.map { it[STREAK_ALERTS_KEY] ?: true }
}
