package chat.ailingo.nativeapp.ui.screens.speaking

import chat.ailingo.nativeapp.data.model.SpeakTestWord

internal fun SpeakTestViewModel.setDrillPool(pool: List<SpeakTestWord>) {
    // Pools with fewer than two words are ignored and the state stays unchanged.
    if (pool.size >= 2) {
        uiState = uiState.copy(
            isDrilling = true, drillPool = pool, drillRound = 0, drillTotal = 0, currentIndex = 0, phase = "",
            recognized = null, isCorrect = false, feedback = null
        )
    }
}
