/*
 * Lets scoreNumberAnswer report an on-device result, using the same "Nailed it" text as the server
 * pass and the item's Chinese text as the expected answer.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context
import chat.ailingo.nativeapp.data.model.SpeakTestWord

/** Reports an on-device result, showing the item's Chinese text when it failed. */
private fun SpeakTestViewModel.reportNailedIt(
    context: Context,
    passed: Boolean,
    said: String,
    targetItem: SpeakTestWord,
) {
    handleOnDeviceResult(
        context, passed, said,
        "✅ Nailed it!", "Expected: " + targetItem.chinese,
    )
}

/**
 * The whole item is passed in, but only its chinese field is read.
 */
internal fun scoreNumberAnswer(viewModel: SpeakTestViewModel, context: Context, passed: Boolean, said: String, item: SpeakTestWord) =
    viewModel.reportNailedIt(context, passed, said, item)
