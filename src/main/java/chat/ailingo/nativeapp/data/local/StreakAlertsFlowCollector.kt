package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StreakAlertsFlowCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Same default as notifications: only a stored false disables streak alerts.
        downstream.emit(value[TokenManager.STREAK_ALERTS_KEY] ?: true)
    }
}
