package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Typed flow that maps raw Preferences → theme string, defaulting to "light". */
class ThemeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    /**
     * Each collect subscribes to upstream anew, so every collector gets its own mapping chain.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ThemeFlowCollector(collector))
    }
}
