package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import chat.ailingo.nativeapp.data.model.LessonSummary

class SectionCardItem(
    private val items: List<LessonSummary>,
    private val c: Color,
    private val sorted: List<LessonSummary>,
    private val currentIdx: Int,
    private val level: Level,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // indexOf is a linear search, so this check costs items × sorted comparisons on every
        // recomposition.
        val hasCurrent = items.any { sorted.indexOf(it) == currentIdx }
        // The section holding the current lesson is emphasized with a stronger tint, a thicker and
        // more opaque border, and higher elevation.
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
            content = SectionCardContent(level, c, items),
        )
    }
}
