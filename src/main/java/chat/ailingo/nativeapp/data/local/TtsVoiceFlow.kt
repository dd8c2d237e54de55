package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TtsVoiceFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    /**
     * Emits the fixed default voice on every snapshot where TTS_VOICE_KEY is unset.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect { prefs ->
            collector.emit(prefs[TokenManager.TTS_VOICE_KEY] ?: "zh-CN-XiaoxiaoNeural")
        }
    }
}
