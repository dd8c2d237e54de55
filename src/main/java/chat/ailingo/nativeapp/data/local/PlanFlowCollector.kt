package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PlanFlowCollector(
    private val downstream: FlowCollector<String?>,
    private val tokenManager: TokenManager,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // emuPrefs changes alone emit nothing; the fallback is re-read only when Preferences
        // emits.
        val plan = value[TokenManager.PLAN_KEY]
            ?: tokenManager.emuPrefs.getString("plan", null)
        downstream.emit(plan)
    }
}
