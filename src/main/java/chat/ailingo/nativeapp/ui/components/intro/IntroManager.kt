package chat.ailingo.nativeapp.ui.components.intro

import android.content.Context
import android.content.SharedPreferences
import chat.ailingo.nativeapp.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * One-time "what's new" wizard manager:
 *
 *  - **Local first.** SharedPreferences is the source of truth for "have we
 *    shown this onboarding before."
 *  - **Server sync second.** [markSeen] also reports the key to the server
 *    so the flag follows the user across devices. Failed calls fall back to
 *    the local rule.
 *  - Keys are stored in a single string-set.
 *
 * Use [shouldShow] to decide whether to render the wizard at the start of
 * a feature flow; call [markSeen] when the user completes or skips it.
 */
object IntroManager {

    private const val PREFS = "app_flags"
    private const val KEY = "intros_seen_set"

    /**
     * Only the application context is kept, so this long-lived object never holds on to an
     * Activity passed to init.
     */
    private var appContext: Context? = null
    /**
     * SupervisorJob keeps one failed sync from cancelling the scope for later launches; nothing
     * ever cancels this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    private fun prefs() = appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Read-only view of the set of keys the user has already seen. */
    fun seenKeys(): Set<String> =
        prefs()?.getStringSet(KEY, emptySet())?.toSet() ?: emptySet()

    /**
     * Whether the wizard for [key] should still be rendered: the manager is
     * initialised, the guide exists and has a wizard, and it hasn't been seen.
     */
    fun shouldShow(key: String): Boolean {
        // Before init, prefs() is null. Answering false hides the wizard, since there would be no
        // way to record it as seen.
        if (appContext == null) return false
        val guide = FEATURE_GUIDES[key] ?: return false
        if (!guide.wizard) return false
        return key !in seenKeys()
    }

    /**
     * Record that the user has completed (or explicitly skipped) the wizard
     * for [key], and fire-and-forget a sync to the server.
     * Safe to call from the main thread; the server call is dispatched onto
     * [Dispatchers.IO] internally so the UI never blocks.
     */
    fun markSeen(key: String) {
        val sharedPrefs = prefs() ?: return
        // Copy before adding, because the set returned by getStringSet must not be modified in
        // place.
        val current = sharedPrefs.getStringSet(KEY, emptySet())?.toMutableSet() ?: mutableSetOf()
        // Writes only when the key is new. The server report below still runs on every call, even
        // for a key already seen.
        if (current.add(key)) {
            sharedPrefs.edit().putStringSet(KEY, current).apply()
        }
        scope.launch {
            try {
                ServiceLocator.authRepository.introSeen(key)
            } catch (_: Exception) {
                // Swallow — local flag is the source of truth, server sync is
                // a best-effort cross-device hint.
            }
        }
    }

    /**
     * Merge keys reported by the server into the local seen-set so a user
     * who's already onboarded on another device doesn't re-see the wizard.
     */
    fun syncFromServer(serverKeys: List<String>) {
        val sharedPrefs = prefs() ?: return
        if (serverKeys.isEmpty()) return
        val current = sharedPrefs.getStringSet(KEY, emptySet())?.toMutableSet() ?: mutableSetOf()
        // addAll is true only if some server key was new, so a list that is already merged causes
        // no write.
        val merged = current.addAll(serverKeys)
        if (merged) {
            sharedPrefs.edit().putStringSet(KEY, current).apply()
        }
    }
}
