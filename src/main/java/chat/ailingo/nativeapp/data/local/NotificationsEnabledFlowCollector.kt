package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NotificationsEnabledFlowCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key counts as enabled; only a stored false turns notifications off.
        downstream.emit(value[TokenManager.NOTIFICATIONS_ENABLED_KEY] ?: true)
    }
}
