package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SttProviderFlowCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields "ondevice". Each upstream emission produces exactly one value,
        // repeats included.
        downstream.emit(value[TokenManager.STT_PROVIDER_KEY] ?: "ondevice")
    }
}
