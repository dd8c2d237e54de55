package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DisplayNameFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    /**
     * No fallback store: emits null whenever DISPLAY_NAME_KEY is absent from the snapshot.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.DISPLAY_NAME_KEY])
        }
    }
}
