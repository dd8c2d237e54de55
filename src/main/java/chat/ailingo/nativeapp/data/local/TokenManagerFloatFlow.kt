package chat.ailingo.nativeapp.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 自定义 Flow 适配器，将源 Flow 映射为 Float Flow。
 */
class TokenManagerFloatFlow(private val source: Flow<Float?>) : Flow<Float> {
    /**
     * Each collect re-collects source; TokenManagerFloatCollector sits between the nullable source
     * values and the Float collector.
     */
    override suspend fun collect(collector: FlowCollector<Float>) {
        source.collect(TokenManagerFloatCollector(collector))
    }
}
