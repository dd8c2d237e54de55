/*
 * Renders the body of a story card in three parts: a bold title next to a level badge, an optional
 * Chinese title, and a line with the word count and up to three tags. The level string picks the
 * badge text color and its background from matching when branches. StoryLevelBadge and
 * StoryTagChip only draw padded text inside Surfaces that this function colors and shapes.
 */
package chat.ailingo.nativeapp.ui.screens.reading

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.model.StorySummary
import chat.ailingo.nativeapp.ui.components.ChineseText
import chat.ailingo.nativeapp.ui.theme.amber100
import chat.ailingo.nativeapp.ui.theme.grey500

@Composable
internal fun ColumnScope.ReadingStoryCardContent(story: StorySummary) {
    Column(modifier = Modifier.padding(16.dp)) {
        // Title row with level chip
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f lets the title fill the space the badge leaves, which pushes the badge to
            // the end of the row; a null title shows as empty text.
            Text(
                text = story.title ?: "",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
            )
            // Only the exact lowercase strings "intermediate" and "advanced" get their own colors.
            // Null, "beginner" and "Advanced" all fall to the green else branch, although the
            // badge still prints "ADVANCED" for the last one.
            val levelColor = when (story.level) {
                "intermediate" -> Color(0xFFF57F17)
                "advanced" -> Color(0xFFC62828)
                else -> Color(0xFF2E7D32)
            }
            // These branches must stay aligned with the levelColor branches so each text color
            // sits on its paired tint.
            val levelBg = when (story.level) {
                "intermediate" -> Color(0xFFFFF9C4)
                "advanced" -> Color(0xFFFFCDD2)
                else -> Color(0xFFC8E6C9)
            }
            Surface(shape = RoundedCornerShape(8.dp), color = levelBg) {
                StoryLevelBadge(story = story, levelColor = levelColor)
            }
        }

        // Blank Chinese titles are skipped as well as null ones, so no empty line is drawn.
        if (!story.titleCn.isNullOrBlank()) {
            ChineseText(text = story.titleCn, fontSize = 18)
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "${story.wordCount} words",
                color = grey500,
                style = MaterialTheme.typography.bodySmall,
            )
            // The 8dp gap after the word count is added only when at least one tag exists.
            if (!story.tags.isNullOrEmpty()) {
                Spacer(Modifier.width(8.dp))
                // At most three tags are shown, so with five tags the last two are dropped. Each
                // chip, including the last, is followed by a 4dp gap.
                story.tags.take(3).forEach { tag ->
                    Surface(shape = RoundedCornerShape(4.dp), color = amber100) {
                        StoryTagChip(tag = tag)
                    }
                    Spacer(Modifier.width(4.dp))
                }
            }
        }
    }
}

@Composable
private fun StoryLevelBadge(story: StorySummary, levelColor: Color) {
    Text(
        text = story.level?.uppercase() ?: "",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = levelColor,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun StoryTagChip(tag: String) {
    Text(
        text = tag,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        fontSize = 10.sp,
    )
}
