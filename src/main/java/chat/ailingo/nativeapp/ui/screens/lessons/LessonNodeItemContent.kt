/*
 * Draws one row of the lesson path inside a lazy list. The row is a circular node whose rings,
 * fill, border, icon and shadow depend on the lesson's NodeState, followed by a card that
 * delegates its body to LessonItem. Both the circle and the card open the lesson through
 * LessonClickHandler, and both are disabled while the lesson is locked. On every layout the circle
 * writes its position into the shared circlePositions map. When explosionActive targets this
 * lesson's id, the circle springs larger and swaps its icon for the lesson emoji.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.model.LessonProgress
import chat.ailingo.nativeapp.data.model.LessonSummary
import chat.ailingo.nativeapp.ui.theme.LocalIsDarkTheme
import chat.ailingo.nativeapp.ui.theme.PathGreen

/**
 * The row's size comes from nodeRadius: the node box is nodeRadius * 2 wide. The progress and
 * sorted arguments are not read here and go unchanged to LessonItem.
 */
@Composable
internal fun LazyItemScope.LessonNodeItem(
    lesson: LessonSummary,
    state: NodeState,
    animateLessonTo: String?,
    explosionActive: Boolean,
    explosionProgress: Float,
    circlePositions: SnapshotStateMap<String, CirclePosition>,
    progress: LessonProgress?,
    nodeRadius: Dp,
    baseColor: Color,
    pulse: State<Float>,
    glowAlpha: State<Float>,
    onNavigateToLesson: (String) -> Unit,
    sorted: List<LessonSummary>,
) {
    // This is true only for the row whose id equals animateLessonTo while the explosion flag is
    // on. Every other row keeps an explosion scale of 1.
    val isExploding = explosionActive && lesson.id == animateLessonTo
    // A damping ratio of 0.4 is underdamped, so the scale overshoots past 1.3 before settling. It
    // overshoots below 1 the same way when isExploding turns false.
    val explosionScale by animateFloatAsState(
        targetValue = if (isExploding) 1.3f else 1f,
        animationSpec = spring(dampingRatio = 0.4f),
    )

    // The circle has a fixed width, then a 12dp gap, and the card's weight(1f) takes whatever
    // width is left.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ── Circle node for this lesson ──
        Box(
            modifier = Modifier
                .size(nodeRadius * 2)
                // Stores this node's window-absolute centre and radius, keyed by lesson id, and
                // overwrites the entry on every layout pass; the connectors and the fuse subtract
                // their own window positions from it.
                .onGloballyPositioned(CirclePositionRecorder(circlePositions, lesson)),
            contentAlignment = Alignment.Center,
        ) {
            // Outer ring for current node
            if (state == NodeState.CURRENT) {
                // This ring is the only place that reads pulse and glowAlpha. Pulse drives its
                // scale and glowAlpha drives its border opacity.
                Box(
                    modifier = Modifier
                        .size(nodeRadius * 2.6f)
                        .scale(pulse.value)
                        .clip(CircleShape)
                        .border(3.dp, baseColor.copy(alpha = glowAlpha.value), CircleShape),
                )
                // The second ring is static, at a fixed 0.4 alpha. Box children are drawn in
                // order, so the main circle declared later is painted over both rings.
                Box(
                    modifier = Modifier
                        .size(nodeRadius * 2.4f)
                        .clip(CircleShape)
                        .border(2.dp, baseColor.copy(alpha = 0.4f), CircleShape),
                )
            }
            // Only completed lessons get this single faint ring. Available and locked lessons get
            // no ring.
            if (state == NodeState.COMPLETED) {
                Box(
                    modifier = Modifier
                        .size(nodeRadius * 2.3f)
                        .clip(CircleShape)
                        .border(2.dp, baseColor.copy(alpha = 0.3f), CircleShape),
                )
            }

            // The theme flag changes only the locked alphas, both here and in the border and lock
            // icon below.
            val isDark = LocalIsDarkTheme.current
            // This alpha sets the gradient's outer edge, and the centre uses half of it. For
            // example, AVAILABLE runs from 0.275 at the centre to 0.55 at the edge.
            val bgAlpha = when (state) {
                NodeState.COMPLETED -> 0.9f
                NodeState.CURRENT -> 1f
                NodeState.AVAILABLE -> 0.55f
                NodeState.LOCKED -> if (isDark) 0.28f else 0.18f
            }

            // Scale comes first in the chain, so the explosion enlarges the shadow, clipped fill
            // and border together. The shadow is 10dp for a current or exploding node and 4dp
            // otherwise.
            Box(
                modifier = Modifier
                    .size(nodeRadius * 2)
                    .scale(explosionScale)
                    .shadow(
                        elevation = if (state == NodeState.CURRENT || isExploding) 10.dp else 4.dp,
                        shape = CircleShape,
                    )
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            colors = listOf(baseColor.copy(alpha = bgAlpha * 0.5f), baseColor.copy(alpha = bgAlpha)),
                        ),
                        shape = CircleShape,
                    )
                    .border(
                        width = 2.dp,
                        color = baseColor.copy(
                            alpha = when (state) {
                                // The border alphas follow the fill ordering: current is
                                // strongest, then completed, then available, then locked.
                                NodeState.COMPLETED -> 0.7f
                                NodeState.CURRENT -> 0.9f
                                NodeState.AVAILABLE -> 0.45f
                                NodeState.LOCKED -> if (isDark) 0.25f else 0.15f
                            },
                        ),
                        shape = CircleShape,
                    )
                    .clickable(
                        enabled = state != NodeState.LOCKED,
                        onClick = LessonClickHandler(onNavigateToLesson, lesson),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The first matching branch wins. Past the halfway point of the explosion, the
                // emoji replaces even the checkmark or lock. A null or blank emoji shows empty
                // text.
                when {
                    isExploding && explosionProgress > 0.5f -> Text(
                        text = lesson.emoji?.takeIf { it.isNotBlank() } ?: "",
                        fontSize = 16.sp,
                    )
                    // The checkmark is always white, whatever baseColor is.
                    state == NodeState.COMPLETED -> Text(
                        text = "✓",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The lock icon is tinted with baseColor at 0.7 alpha on dark theme and 0.5 on
                    // light.
                    state == NodeState.LOCKED -> Text(
                        text = "🔒",
                        color = baseColor.copy(alpha = if (isDark) 0.7f else 0.5f),
                        fontSize = 12.sp,
                    )
                    else -> Text(
                        text = lesson.emoji?.takeIf { it.isNotBlank() } ?: "",
                        fontSize = 16.sp,
                    )
                }
            }
        }

        // This fixed gap separates the node from the card.
        Spacer(Modifier.width(12.dp))

        // ── Lesson card ──
        Surface(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 90.dp)
                .clickable(
                    enabled = state != NodeState.LOCKED,
                    onClick = LessonClickHandler(onNavigateToLesson, lesson),
                ),
            shape = RoundedCornerShape(12.dp),
            color = if (state == NodeState.LOCKED) MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f) else Color.White,
            shadowElevation = when (state) {
                // Card elevation tracks the node's emphasis. AVAILABLE falls through to the 6dp
                // else branch.
                NodeState.COMPLETED -> 8.dp
                NodeState.CURRENT -> 12.dp
                NodeState.LOCKED -> 2.dp
                else -> 6.dp
            },
            border = when (state) {
                // The completed border uses PathGreen rather than baseColor. Available and locked
                // cards fall to a 1dp, nearly transparent black stroke.
                NodeState.COMPLETED -> BorderStroke(2.dp, PathGreen.copy(alpha = 0.3f))
                NodeState.CURRENT -> BorderStroke(2.dp, baseColor.copy(alpha = 0.6f))
                else -> BorderStroke(1.dp, Color.Black.copy(alpha = 0.05f))
            },
        ) {
            // Card content is built entirely by LessonItem from the same state and colour that
            // styled the node.
            LessonItem(state, baseColor, lesson, progress, sorted)
        }
    }
}
