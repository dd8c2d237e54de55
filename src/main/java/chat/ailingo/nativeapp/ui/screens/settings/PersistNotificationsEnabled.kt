/*
 * Saves the notifications flag through the shared token manager from a coroutine.
 */
package chat.ailingo.nativeapp.ui.screens.settings

import chat.ailingo.nativeapp.ServiceLocator

internal suspend fun persistNotificationsEnabled(enabled: Boolean) {
    ServiceLocator.tokenManager.saveNotificationsEnabled(enabled)
}
