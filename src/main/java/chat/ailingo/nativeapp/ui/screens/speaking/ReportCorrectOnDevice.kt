package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context

/**
 * Delegates with the labels "Correct!" and "Expected: " followed by expected.
 */
private fun SpeakTestViewModel.reportCorrectOnDevice(
    context: Context,
    passed: Boolean,
    said: String,
    expected: String,
) {
    handleOnDeviceResult(
        context, passed, said,
        "Correct!", "Expected: $expected",
    )
}
