package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a preferences flow to the stored token.
 */
class TokenManagerSpecialMap(private val flow: Flow<Preferences>, private val tokenManager: TokenManager) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each upstream emission yields one token emission, in order, until the upstream
        // completes.
        flow.collect(TokenManagerSpecialMapCollector(collector, tokenManager))
    }
}
