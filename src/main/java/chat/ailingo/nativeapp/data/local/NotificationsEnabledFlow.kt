package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Typed flow that maps raw Preferences → notifications toggle, defaulting to enabled. */
class NotificationsEnabledFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Runs in the caller's coroutine, so cancelling this collect also stops the upstream
        // collection.
        upstream.collect(NotificationsEnabledFlowCollector(collector))
    }
}
