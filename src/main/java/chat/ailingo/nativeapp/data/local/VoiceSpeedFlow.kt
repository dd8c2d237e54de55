package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.text.toFloatOrNull

class VoiceSpeedFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Speed is stored as text: "1.5" yields 1.5, while missing or unparsable text yields 0.8.
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.VOICE_SPEED_KEY]?.toFloatOrNull() ?: 0.8f)
        }
    }
}
