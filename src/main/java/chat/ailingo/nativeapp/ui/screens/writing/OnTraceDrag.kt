/*
 * Collects the traced path while the user drags, one canvas position per event.
 */
package chat.ailingo.nativeapp.ui.screens.writing

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * The drag delta is ignored; each event appends an absolute position.
 */
internal fun onTraceDrag(
    tracePoints: MutableState<List<Offset>>
): (PointerInputChange, Offset) -> Unit =
    { change, _ -> tracePoints.value = tracePoints.value + change.position }
