package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EmailFlow(
    private val upstream: Flow<Preferences>,
    private val manager: TokenManager,
) : Flow<String?> {
    /**
     * Emits null only when neither the preferences key nor emuPrefs "email" holds a value.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.EMAIL_KEY] ?: manager.emuPrefs.getString("email", null))
        }
    }
}
