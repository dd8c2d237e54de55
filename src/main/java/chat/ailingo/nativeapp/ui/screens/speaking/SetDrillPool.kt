/*
 * Starts a drill over the given words, resetting both counters, the index, the status and the last
 * result; a pool with fewer than two words leaves state untouched.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import chat.ailingo.nativeapp.data.model.SpeakTestWord

internal fun SpeakTestViewModel.setDrillPool(pool: List<SpeakTestWord>) {
    if (pool.size >= 2) {
        uiState = uiState.copy(
            drilling = true, items = pool, correctCount = 0, wrongCount = 0, currentIdx = 0, status = "",
            lastResult = null
        )
    }
}
