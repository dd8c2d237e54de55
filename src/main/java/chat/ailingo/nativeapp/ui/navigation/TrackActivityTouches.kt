package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

import chat.ailingo.nativeapp.ui.util.ActivityTracker

/**
 * Observes input-pointer activity on the whole UI tree. Every pointer event
 * is reported to [ActivityTracker].
 *
 * Uses [PointerEventPass.Initial] so it observes events before any child
 * consumes them, and never consumes anything itself.
 */
internal suspend fun PointerInputScope.trackActivityTouches() {
    awaitPointerEventScope {
        // Runs until the pointer-input coroutine is cancelled, which is the only way tracking
        // stops.
        while (true) {
            // The event itself is ignored, so presses, moves and releases all count as activity.
            awaitPointerEvent(pass = PointerEventPass.Initial)
            ActivityTracker.touch()
        }
    }
}
