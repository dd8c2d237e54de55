/*
 * Stores the time of the latest user activity as a StateFlow; it starts at the object's first use
 * and touch sets it to now.
 */
package chat.ailingo.nativeapp.ui.util

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ActivityTracker {
    private val _lastActivity = MutableStateFlow(System.currentTimeMillis())
    val lastActivity: StateFlow<Long> = _lastActivity.asStateFlow()

    fun touch() {
        _lastActivity.value = System.currentTimeMillis()
    }
}
