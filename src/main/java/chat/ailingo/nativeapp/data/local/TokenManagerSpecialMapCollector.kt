package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the stored token for each preferences value, falling back to the
 * "token" entry of [TokenManager.emuPrefs] when none is stored.
 */
class TokenManagerSpecialMapCollector<T>(private val collector: FlowCollector<String?>, private val tokenManager: TokenManager) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException if the upstream emits anything but Preferences.
        val it = value as Preferences
        // The stored token wins; emuPrefs is read only when it is absent.
        collector.emit(it[TokenManager.TOKEN_KEY] ?: tokenManager.emuPrefs.getString("token", null))
    }
}
