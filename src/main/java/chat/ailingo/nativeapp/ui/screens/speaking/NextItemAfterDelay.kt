package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context
import kotlinx.coroutines.delay

internal suspend fun nextItemAfterDelay(viewModel: SpeakTestViewModel, context: Context) {
    // Waits 1500 ms, then restarts whichever item is current.
    delay(1500)
    viewModel.startCurrentItem(context)
}
