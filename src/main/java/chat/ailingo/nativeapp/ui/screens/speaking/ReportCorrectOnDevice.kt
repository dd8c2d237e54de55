/*
 * Routes three on-device scoring entry points through one private helper to handleOnDeviceResult.
 * The helper passes a fixed "Correct!" message and an "Expected: …" message built from the
 * expected string.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context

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

/**
 * scoreDeviceAnswer, scoreTextAnswer and applyPronunciationResult do exactly the same thing and
 * differ only in how they are called.
 */
internal fun scoreDeviceAnswer(viewModel: SpeakTestViewModel, context: Context, passed: Boolean, said: String, expected: String) =
    viewModel.reportCorrectOnDevice(context, passed, said, expected)

internal fun scoreTextAnswer(viewModel: SpeakTestViewModel, context: Context, passed: Boolean, said: String, expected: String) =
    viewModel.reportCorrectOnDevice(context, passed, said, expected)

internal fun SpeakTestViewModel.applyPronunciationResult(passed: Boolean, said: String, expected: String, context: Context) =
    reportCorrectOnDevice(context, passed, said, expected)
