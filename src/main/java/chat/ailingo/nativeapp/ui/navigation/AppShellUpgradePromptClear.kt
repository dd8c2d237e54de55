/*
 * A function object that, when invoked, sets ApiClient.upgradePrompt to an empty string.
 */
package chat.ailingo.nativeapp.ui.navigation

import chat.ailingo.nativeapp.data.api.ApiClient

internal object AppShellUpgradePromptClear : () -> Unit {
    override fun invoke() {
        ApiClient.upgradePrompt.value = ""
    }
}
