package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Typed flow that maps raw Preferences → STT provider id, defaulting to "ondevice". */
class SttProviderFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // A new collector per call keeps concurrent collections independent of each other.
        upstream.collect(SttProviderFlowCollector(collector))
    }
}
