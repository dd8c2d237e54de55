package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context

/**
 * Behaves like reportCorrectOnDevice, with the spoken text named heard.
 */
private fun SpeakTestViewModel.reportCorrectOnDeviceAgain(
    context: Context,
    passed: Boolean,
    heard: String,
    expected: String,
) {
    handleOnDeviceResult(
        context, passed, heard,
        "Correct!", "Expected: $expected",
    )
}
