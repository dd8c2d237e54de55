/*
 * Shows a dialog for the head of AchievementManager's pending queue. Both the button and an
 * outside tap call dismissCurrent, and the queue's next value recomposes this with the following
 * entry.
 */
package chat.ailingo.nativeapp.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.util.AchievementManager

/** Celebrates the first queued achievement; dismissing it shows the next one. */
@Composable
fun AchievementOverlay() {
    val pending by AchievementManager.pendingAchievements.collectAsState()
    // With an empty queue nothing is drawn, and the composable returns early.
    val achievement = pending.firstOrNull() ?: return
    AlertDialog(
        onDismissRequest = { AchievementManager.dismissCurrent() },
        confirmButton = { TextButton(onClick = { AchievementManager.dismissCurrent() }) { Text("Awesome!") } },
        title = { Text("🏆 Achievement unlocked!", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                // A missing emoji falls back to 🎉, and a missing title to an empty string.
                Text("${achievement.emoji ?: "🎉"} ${achievement.title ?: ""}", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                achievement.description?.let { Text(it) }
            }
        },
    )
}
