package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Typed flow that maps raw Preferences → plan, falling back to emuPrefs.
 */
class PlanFlow(
    private val upstream: Flow<Preferences>,
    private val tokenManager: TokenManager,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collection gets its own collector, sharing only the tokenManager passed in.
        upstream.collect(PlanFlowCollector(collector, tokenManager))
    }
}
