/*
 * Callback that resets the upgrade flow: drops the pending PayPal record via TokenManager and
 * blanks both status and error messages.
 */
package chat.ailingo.nativeapp.ui.screens.plans

import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.local.TokenManager

internal class PlansScreenClearUpgrade(
    private val tm: TokenManager,
    private val upgradeStatus: MutableState<String?>,
    private val upgradeError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tm.clearPendingPaypal()
        upgradeStatus.value = null
        upgradeError.value = null
    }
}
