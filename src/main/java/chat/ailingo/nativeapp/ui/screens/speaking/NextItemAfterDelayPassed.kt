package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context
import kotlinx.coroutines.delay

internal suspend fun nextItemAfterDelayPassed(viewModel: SpeakTestViewModel, context: Context) {
    // Uses the same 1500 ms pause as the other delay helpers.
    delay(1500)
    viewModel.startCurrentItem(context)
}
