package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Typed flow that maps raw Preferences → streak-alert toggle, defaulting to enabled. */
class StreakAlertsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Nothing is read until collected, and each collect subscribes to upstream again.
        upstream.collect(StreakAlertsFlowCollector(collector))
    }
}
