package chat.ailingo.nativeapp.ui.screens.writing

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// ── Trace interaction ─────────────────────────────────────────────────────────
internal fun onTraceStart(
    tracePoints: MutableState<List<Offset>>,
    traceScore: MutableState<Int?>,
    traceMessage: MutableState<String>
): (Offset) -> Unit = { offset ->
    tracePoints.value = listOf(offset)
    traceScore.value = null
    traceMessage.value = ""
}
