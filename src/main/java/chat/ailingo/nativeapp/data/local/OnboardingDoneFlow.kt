package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnboardingDoneFlow(
    private val upstream: Flow<Preferences>,
    private val manager: TokenManager,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Without a stored flag, onboarding counts as done whenever emuPrefs holds any "token"
        // entry.
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.ONBOARDING_DONE_KEY]
                ?: (manager.emuPrefs.getString("token", null) != null))
        }
    }
}
