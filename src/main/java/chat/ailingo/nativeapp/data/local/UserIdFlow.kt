package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Typed flow that maps raw Preferences → user_id, falling back to emuPrefs.
 */
class UserIdFlow(
    private val upstream: Flow<Preferences>,
    private val tokenManager: TokenManager,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Errors from upstream or the fallback read propagate to whoever calls collect.
        upstream.collect(UserIdFlowCollector(collector, tokenManager))
    }
}
