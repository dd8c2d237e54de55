package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context
import kotlinx.coroutines.delay

internal suspend fun nextItemAfterDelay(viewModel: SpeakTestViewModel, context: Context) {
    // Waits 1500 ms, then restarts whichever item is current.
    delay(1500)
    viewModel.startCurrentItem(context)
}

/** Fast-mode auto-retry: the current item again after the pause. */
internal suspend fun SpeakTestViewModel.runAutoRetry(context: Context) = nextItemAfterDelay(this, context)
