/*
 * Renders a level's section card and emphasizes it when the level contains the current lesson.
 * SectionCardItem works out the emphasis by comparing each item's position in the sorted list with
 * currentIdx. It then passes the level, color and items to SectionCardContent for the header.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import chat.ailingo.nativeapp.data.model.LessonSummary

@Composable
internal fun SectionCardItem(
    items: List<LessonSummary>,
    c: Color,
    sorted: List<LessonSummary>,
    currentIdx: Int,
    level: Level,
) {
        // indexOf matches by equality and returns the first match, so an item equal to an earlier
        // entry in sorted takes that entry's index.
        val hasCurrent = items.any { sorted.indexOf(it) == currentIdx }
        // The current section gets a stronger tint, higher elevation and a thicker, more opaque
        // border; for example, its background alpha is 0.18 instead of 0.10.
        val sectionBg = if (hasCurrent) c.copy(alpha = 0.18f) else c.copy(alpha = 0.10f)
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = sectionBg),
            elevation = CardDefaults.cardElevation(if (hasCurrent) 4.dp else 1.dp),
            border = BorderStroke(
                width = if (hasCurrent) 2.dp else 1.dp,
                color = c.copy(alpha = if (hasCurrent) 0.35f else 0.12f),
            ),
        ) { SectionCardContent(level, c, items) }
}

/** Level header inside the section card: emoji, level title and its lesson count. */
@Composable
internal fun ColumnScope.SectionCardContent(level: Level, c: Color, items: List<LessonSummary>) {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(level.emoji, fontSize = 24.sp)
        Spacer(Modifier.width(12.dp))
        // Weight 1 lets the title take the leftover width, which pushes the lesson count to the
        // end of the row.
        Text(level.title, color = c, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text("${items.size} lessons", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
