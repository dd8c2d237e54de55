/*
 * Saves the streak-alerts flag through the shared token manager from a coroutine.
 */
package chat.ailingo.nativeapp.ui.screens.settings

import chat.ailingo.nativeapp.ServiceLocator

internal suspend fun persistStreakAlertsEnabled(enabled: Boolean) {
    ServiceLocator.tokenManager.saveStreakAlertsEnabled(enabled)
}
