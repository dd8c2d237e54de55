package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits on every upstream snapshot; without the stored key, falls back to emuPrefs "is_admin",
 * then false.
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
