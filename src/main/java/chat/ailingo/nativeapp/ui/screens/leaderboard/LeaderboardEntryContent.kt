/*
 * Renders one leaderboard row: a rank marker, the entry's display name with an optional "(you)"
 * tag and streak line, and its total XP at the end. The caller supplies the medal string, the
 * top-three flag and the rank color. The flag enlarges the padding and text, while rankColor tints
 * the rank circle and the XP figure.
 */
package chat.ailingo.nativeapp.ui.screens.leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.model.LeaderboardEntry
import chat.ailingo.nativeapp.ui.theme.amber600
import chat.ailingo.nativeapp.ui.theme.green600

@Composable
internal fun ColumnScope.LeaderboardEntryContent(isTop3: Boolean, medal: String, entry: LeaderboardEntry, rankColor: Color) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = if (isTop3) 14.dp else 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rank / medal
        if (medal.isNotEmpty()) {
            // A non-empty medal replaces the numeric rank; rank 1 gets 32sp, and any other rank
            // with a medal gets 24sp.
            Text(medal, fontSize = if (entry.rank == 1) 32.sp else 24.sp)
        } else {
            // Without a medal, the rank number sits in a 32dp circle filled with rankColor at 15%
            // alpha, so the fill matches the number's color.
            Box(Modifier.size(32.dp).clip(CircleShape).background(rankColor.copy(alpha = 0.15f)), contentAlignment = Alignment.Center) {
                Text("${entry.rank}", color = rankColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }

        Spacer(Modifier.width(12.dp))

        // Name + streak
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Bold marks either a top-three row or the viewer's own row; other names use
                // medium weight.
                Text(entry.display_name, fontSize = if (isTop3) 16.sp else 14.sp, fontWeight = if (isTop3 || entry.is_me) FontWeight.Bold else FontWeight.Medium)
                if (entry.is_me) {
                    Spacer(Modifier.width(6.dp))
                    Text("(you)", color = amber600, fontSize = 11.sp)
                }
            }
            // The streak line appears only for a positive streak, so a zero streak takes no
            // vertical space.
            if (entry.streak > 0) {
                Text("🔥 ${entry.streak} day streak", color = green600, fontSize = 11.sp)
            }
        }

        // Total XP
        Text("${entry.total_xp} XP", color = rankColor, fontSize = if (isTop3) 16.sp else 14.sp, fontWeight = FontWeight.Bold)
    }
}
