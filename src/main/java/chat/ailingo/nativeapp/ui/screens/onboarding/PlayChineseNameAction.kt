package chat.ailingo.nativeapp.ui.screens.onboarding

import android.content.Context

import kotlinx.coroutines.CoroutineScope

/**
 * Implements () -> Unit so it can be passed where a plain callback is expected.
 */
internal class PlayChineseNameAction(
    private val chinese: String,
    private val scope: CoroutineScope,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        playName(scope, context, chinese)
    }
}
