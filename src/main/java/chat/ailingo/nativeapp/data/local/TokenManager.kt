/*
 * Stores the signed-in user's auth data and app settings in a Preferences DataStore. Reads of
 * token, user id, plan, admin flag and email fall back to the "emu_auth" SharedPreferences when
 * DataStore holds no value. TokenManager is the main entry: its suspend getters read one snapshot
 * through data.first(), its save methods write through dataStore.edit, and its Flow properties map
 * each DataStore emission to one typed value. A volatile cachedToken, filled at construction and
 * updated on save and clear, gives non-suspending callers the token. The Flow and FlowCollector
 * classes repeat those mappings over any Preferences flow, and the internal top-level functions
 * write the same keys into a MutablePreferences handed to them.
 */
package chat.ailingo.nativeapp.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Holds the application context that opened dataStoreInstance; it is compared by identity, so only
 * a different application object leads to a new store.
 */
private var dataStoreContext: Context? = null
/**
 * The store shared by every caller whose context has the same application context; it is null
 * until the first access.
 */
private var dataStoreInstance: DataStore<Preferences>? = null

/**
 * The app's preferences store, one per application context: a new application (as in each
 * Robolectric test) opens its own store in its own files directory.
 */
val Context.dataStore: DataStore<Preferences>
    get() = synchronized(TokenManager) {
        // Locks on the TokenManager companion object, so the check and the two assignments below
        // happen together and two threads can't each create a store at once.
        val app = applicationContext
        // An Activity and its Application return the same applicationContext, so both reuse one
        // store.
        if (dataStoreContext !== app) {
            // The file "ailingo_prefs" lives under the app's files directory, which is why a new
            // application in a new directory gets separate data.
            dataStoreInstance = PreferenceDataStoreFactory.create { app.preferencesDataStoreFile("ailingo_prefs") }
            dataStoreContext = app
        }
        // Non-null here, because it was either just created or set earlier under the same lock
        // together with dataStoreContext.
        dataStoreInstance!!
    }

/**
 * Each instance reads and writes the shared store of its context's application, so several
 * instances see the same data, but each keeps its own cachedToken.
 */
class TokenManager(private val context: Context) {

    /**
     * These keys are internal so that the Flow classes and the top-level save functions address
     * the same entries; changing a key's string leaves values already on disk unreachable.
     */
    companion object {
        // ── DataStore keys ────────────────────────────────────────────────────
        internal val TOKEN_KEY               = stringPreferencesKey("access_token")
        internal val USER_ID_KEY             = stringPreferencesKey("user_id")
        internal val PLAN_KEY                = stringPreferencesKey("plan")
        internal val IS_ADMIN_KEY            = booleanPreferencesKey("is_admin")
        internal val EMAIL_KEY               = stringPreferencesKey("email")
        internal val DISPLAY_NAME_KEY        = stringPreferencesKey("display_name")
        internal val ONBOARDING_DONE_KEY     = booleanPreferencesKey("onboarding_done")
        internal val TTS_VOICE_KEY           = stringPreferencesKey("tts_voice")
        /**
         * Voice speed uses a string key: writers call Float.toString and readers parse with
         * toFloatOrNull, so text that doesn't parse reads as null.
         */
        internal val VOICE_SPEED_KEY         = stringPreferencesKey("voice_speed")
        internal val THEME_KEY               = stringPreferencesKey("theme_mode")
        internal val STT_PROVIDER_KEY        = stringPreferencesKey("stt_provider")
        internal val NOTIFICATIONS_ENABLED_KEY = booleanPreferencesKey("notifications_enabled")
        internal val STREAK_ALERTS_KEY       = booleanPreferencesKey("streak_alerts_enabled")
    }

    // ── Lazily opened "emu_auth" SharedPreferences ──
    internal val emuPrefs by lazy {
        // Opened only on first use of emuPrefs; the getters below open the same named file
        // directly, so both paths read one SharedPreferences file.
        context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE)
    }

    @Volatile private var cachedToken: String? = null

    init {
        // Pre-warm the token cache on creation; failures leave the cache empty.
        try {
            // runBlocking holds the constructing thread until the first DataStore read completes;
            // because it goes through getToken, a token found only in "emu_auth" also fills the
            // cache.
            cachedToken = runBlocking { getToken() }
        } catch (e: Exception) {}
    }

    /** Synchronous token read from the in-memory cache. */
    fun tokenSync(): String? = cachedToken

    // ── Suspend reads (coroutine context) ─────────────────────────────────────
    // Most of these check DataStore first, then fall back to the "emu_auth" SharedPreferences.

    suspend fun getToken(): String? {
        // first() takes the current snapshot and stops collecting, so this returns once rather
        // than following later changes.
        val ds = context.dataStore.data.first()[TOKEN_KEY]
        // Only an absent DataStore entry falls through to the "token" entry of "emu_auth"; any
        // stored value wins.
        return ds ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE)
            .getString("token", null)
    }
    suspend fun getUserId(): String? {
        val ds = context.dataStore.data.first()[USER_ID_KEY]
        return ds ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE)
            .getString("user_id", null)
    }
    /**
     * There is no fallback here: a name exists only if saveAuthData was given a non-empty one.
     */
    suspend fun getDisplayName(): String? = context.dataStore.data.first()[DISPLAY_NAME_KEY]
    /**
     * Example: DataStore has no flag and "emu_auth" holds a token, so ds is false and the method
     * returns true; clear() empties only DataStore, so that token still counts afterwards.
     */
    suspend fun getOnboardingDone(): Boolean {
        val ds = context.dataStore.data.first()[ONBOARDING_DONE_KEY] ?: false
        if (ds) return true
        // Fallback: a stored token counts as onboarding already done
        val tok = context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getString("token", null)
        return tok != null
    }
    suspend fun getIsAdmin(): Boolean {
        // A stored false and an absent key both reach the "emu_auth" flag, so the result is true
        // if either store says so; the isAdmin flow instead returns a stored false as it is.
        val ds = context.dataStore.data.first()[IS_ADMIN_KEY] ?: false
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
        // A null token empties the cache while the edit below keeps the stored token, so tokenSync
        // then returns null while getToken still returns the old value.
        cachedToken = token  // synchronous — visible to tokenSync() right away
        // Nullable fields are written only when non-null, so passing null keeps the previous
        // value; isAdmin is overwritten on every call.
        context.dataStore.edit { prefs ->
            token?.let { prefs[TOKEN_KEY] = it }
            userId?.let { prefs[USER_ID_KEY] = it }
            email?.let { prefs[EMAIL_KEY] = it }
            plan?.let { prefs[PLAN_KEY] = it }
            prefs[IS_ADMIN_KEY] = isAdmin
            // Don't overwrite displayName with null — keep whatever was already stored
            if (!displayName.isNullOrEmpty()) prefs[DISPLAY_NAME_KEY] = displayName
            // onboardingDone is NOT touched here — it is written only by saveOnboardingDone()
        }
    }

    suspend fun saveOnboardingDone() {
        // Only clear() in this class removes this flag once it is set.
        context.dataStore.edit { it[ONBOARDING_DONE_KEY] = true }
    }

    suspend fun savePlan(plan: String?) {
        // A null plan is stored as "free", whereas saveAuthData skips a null plan and leaves the
        // old one.
        context.dataStore.edit { it[PLAN_KEY] = plan ?: "free" }
    }

    /** Persist a pending PayPal subscription id and plan */
    fun savePendingPaypal(id: String, plan: String) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read in this process right after sees both values.
        emuPrefs.edit()
            .putString("paypal_pending_id", id)
            .putString("paypal_pending_plan", plan)
            .apply()
    }

    /** Returns (id, plan) if there is a pending PayPal subscription, else null */
    fun loadPendingPaypal(): Pair<String, String>? {
        // Both entries must be present; if either is missing, this returns null even though the
        // other is still stored.
        val id   = emuPrefs.getString("paypal_pending_id", null) ?: return null
        val plan = emuPrefs.getString("paypal_pending_plan", null) ?: return null
        return Pair(id, plan)
    }

    fun clearPendingPaypal() {
        // The only place these entries are deleted; clear() below empties DataStore only and
        // leaves them.
        emuPrefs.edit()
            .remove("paypal_pending_id")
            .remove("paypal_pending_plan")
            .apply()
    }

    suspend fun saveSettings(ttsVoice: String?, voiceSpeed: Float?) {
        // Example: saveSettings(null, 1.25f) keeps the stored voice and writes "1.25", which the
        // voiceSpeed flow parses back to 1.25f.
        context.dataStore.edit { prefs ->
            ttsVoice?.let { prefs[TTS_VOICE_KEY] = it }
            voiceSpeed?.let { prefs[VOICE_SPEED_KEY] = it.toString() }
        }
    }

    suspend fun saveTheme(mode: String?) {
        // Null maps to "light", the same default that getTheme returns when nothing is stored; the
        // themeMode flow instead emits null in that case.
        context.dataStore.edit { it[THEME_KEY] = mode ?: "light" }
    }

    suspend fun getTheme(): String =
        context.dataStore.data.first()[THEME_KEY] ?: "light"

    suspend fun getSttProvider(): String =
        context.dataStore.data.first()[STT_PROVIDER_KEY] ?: "ondevice"

    suspend fun saveSttProvider(provider: String?) {
        // Null is stored as "ondevice", matching the default that getSttProvider returns for an
        // absent key.
        context.dataStore.edit { it[STT_PROVIDER_KEY] = provider ?: "ondevice" }
    }

    /**
     * An absent key reads as enabled, so notifications stay on until
     * saveNotificationsEnabled(false) is called.
     */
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
        // This empties every DataStore key, settings included, but leaves "emu_auth", so the
        // getters with a fallback can still return its token, user id, plan or admin flag.
        context.dataStore.edit { it.clear() }
    }

    /**
     * These flows are cold and re-read DataStore on each collection; the "emu_auth" fallback is
     * read again on every emission, but a change made only there triggers no emission.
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
     * Only an absent key consults "emu_auth"; a stored false is emitted as it is, unlike
     * getIsAdmin.
     */
    val isAdmin:         Flow<Boolean>  = context.dataStore.data.map {
        it[IS_ADMIN_KEY] ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getBoolean("is_admin", false)
    }
    val email:           Flow<String?>  = context.dataStore.data.map {
        it[EMAIL_KEY] ?: context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getString("email", null)
    }
    val displayName:     Flow<String?>  = context.dataStore.data.map { it[DISPLAY_NAME_KEY] }
    /**
     * Because of ||, a stored false still becomes true when "emu_auth" holds a token;
     * OnboardingDoneFlow uses ?: and emits false in that case.
     */
    val onboardingDone:  Flow<Boolean> = context.dataStore.data.map {
        (it[ONBOARDING_DONE_KEY] ?: false) ||
            context.getSharedPreferences("emu_auth", Context.MODE_PRIVATE).getString("token", null) != null
    }
    val ttsVoice:        Flow<String?>  = context.dataStore.data.map { it[TTS_VOICE_KEY] }
    /**
     * Example: a stored "0.8" emits 0.8f, and text that doesn't parse emits null rather than
     * throwing.
     */
    val voiceSpeed:      Flow<Float?>   = context.dataStore.data.map { it[VOICE_SPEED_KEY]?.toFloatOrNull() }
    val themeMode:       Flow<String?>  = context.dataStore.data.map { it[THEME_KEY] }
    /**
     * Emits null when nothing is stored, while getSttProvider substitutes "ondevice".
     */
    val sttProvider:     Flow<String?>  = context.dataStore.data.map { it[STT_PROVIDER_KEY] }
    val notificationsEnabled: Flow<Boolean> = context.dataStore.data.map { it[NOTIFICATIONS_ENABLED_KEY] ?: true }
    val streakAlertsEnabled:   Flow<Boolean> = context.dataStore.data.map { it[STREAK_ALERTS_KEY] ?: true }
}

/**
 * Each collect subscribes to upstream anew and passes on the display name of every emission, or
 * null if it is absent, with no fallback.
 */
class DisplayNameFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.DISPLAY_NAME_KEY])
        }
    }
}

/**
 * Same mapping as TokenManager.email, but the fallback goes through manager.emuPrefs, which opens
 * "emu_auth" on first use.
 */
class EmailFlow(
    private val upstream: Flow<Preferences>,
    private val manager: TokenManager,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.EMAIL_KEY] ?: manager.emuPrefs.getString("email", null))
        }
    }
}

/**
 * A stored false is emitted as it is; only an absent key reads the "emu_auth" flag.
 */
class IsAdminFlow(
    private val upstream: Flow<Preferences>,
    private val manager: TokenManager,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.IS_ADMIN_KEY] ?: manager.emuPrefs.getBoolean("is_admin", false))
        }
    }
}

/** Typed flow that maps raw Preferences → notifications toggle, defaulting to enabled. */
class NotificationsEnabledFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // The mapping lives in the collector object, so each collect wraps the caller's collector
        // in a fresh one.
        upstream.collect(NotificationsEnabledFlowCollector(collector))
    }
}

class NotificationsEnabledFlowCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[TokenManager.NOTIFICATIONS_ENABLED_KEY] ?: true)
    }
}

class OnboardingDoneFlow(
    private val upstream: Flow<Preferences>,
    private val manager: TokenManager,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.ONBOARDING_DONE_KEY]
                ?: (manager.emuPrefs.getString("token", null) != null))
        }
    }
}

/**
 * Typed flow that maps raw Preferences → plan, falling back to emuPrefs.
 */
class PlanFlow(
    private val upstream: Flow<Preferences>,
    private val tokenManager: TokenManager,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(PlanFlowCollector(collector, tokenManager))
    }
}

class PlanFlowCollector(
    private val downstream: FlowCollector<String?>,
    private val tokenManager: TokenManager,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // No "free" default is applied here, so when neither store has a plan the downstream
        // receives null.
        val plan = value[TokenManager.PLAN_KEY]
            ?: tokenManager.emuPrefs.getString("plan", null)
        downstream.emit(plan)
    }
}

/** Typed flow that maps raw Preferences → streak-alert toggle, defaulting to enabled. */
class StreakAlertsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(StreakAlertsFlowCollector(collector))
    }
}

class StreakAlertsFlowCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[TokenManager.STREAK_ALERTS_KEY] ?: true)
    }
}

/** Typed flow that maps raw Preferences → STT provider id, defaulting to "ondevice". */
class SttProviderFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(SttProviderFlowCollector(collector))
    }
}

class SttProviderFlowCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[TokenManager.STT_PROVIDER_KEY] ?: "ondevice")
    }
}

/** Typed flow that maps raw Preferences → theme string, defaulting to "light". */
class ThemeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ThemeFlowCollector(collector))
    }
}

class ThemeFlowCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[TokenManager.THEME_KEY] ?: "light")
    }
}

class TtsVoiceFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Unlike the ttsVoice property, which emits null, this substitutes a fixed voice name when
        // none is stored.
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.TTS_VOICE_KEY] ?: "zh-CN-XiaoxiaoNeural")
        }
    }
}

/**
 * Typed flow that maps raw Preferences → user_id, falling back to emuPrefs.
 */
class UserIdFlow(
    private val upstream: Flow<Preferences>,
    private val tokenManager: TokenManager,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(UserIdFlowCollector(collector, tokenManager))
    }
}

class UserIdFlowCollector(
    private val downstream: FlowCollector<String?>,
    private val tokenManager: TokenManager,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val userId = value[TokenManager.USER_ID_KEY]
            ?: tokenManager.emuPrefs.getString("user_id", null)
        downstream.emit(userId)
    }
}

class VoiceSpeedFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.VOICE_SPEED_KEY]?.toFloatOrNull() ?: 0.8f)
        }
    }
}

/**
 * 自定义 Flow 适配器，将源 Flow 映射为 Float Flow。
 */
class VoiceSpeedOrDefaultFlow(private val source: Flow<Float?>) : Flow<Float> {
    /**
     * Each collect re-collects source; VoiceSpeedOrDefaultCollector sits between the nullable
     * source values and the Float collector.
     */
    override suspend fun collect(collector: FlowCollector<Float>) {
        source.collect(VoiceSpeedOrDefaultCollector(collector))
    }
}

/** Passes each nullable value on, with a missing one read as 0.8f, the VoiceSpeedFlow default. */
class VoiceSpeedOrDefaultCollector(
    private val downstream: FlowCollector<Float>,
) : FlowCollector<Float?> {
    override suspend fun emit(value: Float?) {
        downstream.emit(value ?: 0.8f)
    }
}

/**
 * Maps a preferences flow to the stored token.
 */
class TokenFlow(private val flow: Flow<Preferences>, private val tokenManager: TokenManager) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(TokenFlowCollector(collector, tokenManager))
    }
}

/**
 * Emits the stored token for each preferences value, falling back to the
 * "token" entry of [TokenManager.emuPrefs] when none is stored.
 */
class TokenFlowCollector<T>(private val collector: FlowCollector<String?>, private val tokenManager: TokenManager) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast ties T to Preferences in practice: TokenFlow passes Preferences values, and any
        // other type throws ClassCastException at the first emission.
        val prefs = value as Preferences
        collector.emit(prefs[TokenManager.TOKEN_KEY] ?: tokenManager.emuPrefs.getString("token", null))
    }
}

/**
 * Writes straight into the given prefs, so it takes effect only as part of the edit that owns
 * them, and it doesn't touch any cachedToken. Unlike the member saveAuthData, it writes every
 * non-null argument on each call and skips displayName only when it is null; for example, ""
 * overwrites a stored name here, while the member version would keep it.
 */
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
    if (displayName != null) {
        prefs[TokenManager.DISPLAY_NAME_KEY] = displayName
    }
}

internal suspend fun saveNotificationsEnabled(prefs: MutablePreferences, enabled: Boolean) {
    prefs[TokenManager.NOTIFICATIONS_ENABLED_KEY] = enabled
}

internal suspend fun saveOnboardingDone(prefs: MutablePreferences) {
    prefs[TokenManager.ONBOARDING_DONE_KEY] = true
}

/**
 * The caller supplies the plan; the "free" substitution of TokenManager.savePlan doesn't happen
 * here.
 */
internal suspend fun savePlan(prefs: MutablePreferences, plan: String) {
    prefs[TokenManager.PLAN_KEY] = plan
}

/** Only non-null settings are written; the voice speed is stored as text. */
internal suspend fun saveSettings(prefs: MutablePreferences, ttsVoice: String?, voiceSpeed: Float?) {
    if (ttsVoice != null) {
        prefs[TokenManager.TTS_VOICE_KEY] = ttsVoice
    }
    if (voiceSpeed != null) {
        // toString gives the text that the readers parse back with toFloatOrNull; for example,
        // 0.8f becomes "0.8".
        prefs[TokenManager.VOICE_SPEED_KEY] = voiceSpeed.toString()
    }
}

internal suspend fun saveStreakAlertsEnabled(prefs: MutablePreferences, enabled: Boolean) {
    prefs[TokenManager.STREAK_ALERTS_KEY] = enabled
}

/**
 * Takes a non-null provider, so the "ondevice" substitution done by TokenManager.saveSttProvider
 * is left to the caller.
 */
internal suspend fun saveSttProvider(prefs: MutablePreferences, provider: String) {
    prefs[TokenManager.STT_PROVIDER_KEY] = provider
}

internal suspend fun saveTheme(prefs: MutablePreferences, mode: String) {
    prefs[TokenManager.THEME_KEY] = mode
}

internal suspend fun clearPreferences(prefs: MutablePreferences) {
    // Removes every key in the given prefs, but unlike TokenManager.clear it doesn't reset any
    // cachedToken.
    prefs.clear()
}
