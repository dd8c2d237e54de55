/*
 * Renders one lesson row in a lesson path, styled by its NodeState. Completed and current nodes
 * get a 4dp left bar and wider start padding, locked nodes get dimmed titles, and the current node
 * gets bold text and a tinted badge. Below the titles, a right-aligned row shows the lesson's
 * 1-based position in the sorted list, plus optional speak and listen badges read from
 * progressData. Nothing is remembered: every value comes from the parameters on each
 * recomposition, so the position depends on passing the list the lesson belongs to.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.model.LessonProgress
import chat.ailingo.nativeapp.data.model.LessonSummary
import chat.ailingo.nativeapp.ui.theme.amber600
import chat.ailingo.nativeapp.ui.theme.green500
import chat.ailingo.nativeapp.ui.theme.pathGreen

/**
 * baseColor is the lesson's accent. It colours the current node's bar, the completed node's titles
 * and the current badge, while a completed node's bar always uses pathGreen instead.
 */
@Composable
internal fun LessonItem(
    state: NodeState,
    baseColor: Color,
    lesson: LessonSummary,
    progressData: LessonProgress?,
    sorted: List<LessonSummary>,
) {
    // The bar and the text column are siblings in this Box, so they overlap at the start edge
    // rather than sitting side by side.
    Box {
        // Left color bar for completed and current nodes
        if (state == NodeState.COMPLETED || state == NodeState.CURRENT) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(4.dp)
                    .background(
                        if (state == NodeState.COMPLETED) pathGreen
                        else baseColor
                    )
            )
        }
        // The 12dp start padding, against 8dp otherwise, is what keeps the text clear of the 4dp
        // bar. If the bar condition changes, this condition must change with it, or the text will
        // draw over the bar.
        Column(
            modifier = Modifier.padding(
                start = if (state == NodeState.COMPLETED || state == NodeState.CURRENT) 12.dp else 8.dp,
                top = 8.dp,
                end = 8.dp,
                bottom = 8.dp
            )
        ) {
            // Title + badge for the current lesson
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the titles all the width left after the badge, so a long title
                // ellipsizes instead of pushing the badge off the row.
                Column(modifier = Modifier.weight(1f)) {
                    // A null title renders as an empty line. The title is capped at one line and
                    // is bold only for the current node, SemiBold otherwise.
                    Text(
                        text = lesson.title ?: "",
                        color = when (state) {
                            NodeState.COMPLETED -> baseColor
                            NodeState.CURRENT -> MaterialTheme.colorScheme.onSurface
                            NodeState.AVAILABLE -> MaterialTheme.colorScheme.onSurface
                            // Locked titles fade onSurfaceVariant to 40% alpha, while the subtitle
                            // below uses 30% so it reads as secondary.
                            NodeState.LOCKED -> MaterialTheme.colorScheme.onSurfaceVariant.copy(
                                alpha = 0.4f
                            )

                            else -> MaterialTheme.colorScheme.onSurface
                        },
                        fontSize = 14.sp,
                        fontWeight = if (state == NodeState.CURRENT) FontWeight.Bold
                        else FontWeight.SemiBold,
                        letterSpacing = 0.25.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Chinese subtitle
                    if (!lesson.titleCn.isNullOrBlank()) {
                        // The isNullOrBlank guard already excludes null, so the elvis fallback
                        // only satisfies the nullable type. This subtitle is set at 18sp, larger
                        // than the 14sp title.
                        Text(
                            text = lesson.titleCn ?: "",
                            color = when (state) {
                                NodeState.COMPLETED -> baseColor.copy(alpha = 0.9f)
                                NodeState.CURRENT -> MaterialTheme.colorScheme.onSurface
                                NodeState.AVAILABLE -> MaterialTheme.colorScheme.onSurface
                                NodeState.LOCKED -> MaterialTheme.colorScheme.onSurfaceVariant.copy(
                                    alpha = 0.3f
                                )

                                else -> MaterialTheme.colorScheme.onSurface
                            },
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1
                        )
                    }
                }
                // Current lesson badge
                if (state == NodeState.CURRENT) {
                    Spacer(Modifier.width(6.dp))
                    // Tinted with baseColor at 25% alpha and placed after the weighted column, so
                    // it sits at the row's end.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = baseColor.copy(alpha = 0.25f)
                    ) {
                    }
                }
            }

            Spacer(Modifier.height(4.dp))

            // Progress labels row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Wrapping this row in a full-width End-arranged row pushes the labels to the
                // right edge while keeping 4dp gaps between them.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Index label
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.12f)
                    ) {
                        // The label is the lesson's position in sorted plus one, found by
                        // equality. The third entry shows "3", and a lesson absent from the list
                        // gives indexOf -1 and so shows "0".
                        Text(
                            text = "${sorted.indexOf(lesson) + 1}",
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            letterSpacing = 0.5.sp,
                            modifier = Modifier.padding(horizontal = 3.dp, vertical = 1.dp)
                        )
                    }
                    // A null progressData yields false and zero for all four values, so only the
                    // index label appears.
                    val hasPerfectSpeak = progressData?.perfectSpeakRun == true
                    val hasPerfectListen = progressData?.perfectListenRun == true
                    // The speak count reads testCorrect and the listen count reads quizCorrect,
                    // both defaulting to 0.
                    val speakCount = progressData?.testCorrect ?: 0
                    val listenCount = progressData?.quizCorrect ?: 0
                    // Mic badge: count if any, otherwise perfect-run marker
                    if (speakCount > 0) {
                        // A count takes precedence over the marker. testCorrect 3 with
                        // perfectSpeakRun true shows "3", while testCorrect 0 with perfectSpeakRun
                        // true shows only the amber marker.
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = amber600.copy(alpha = 0.5f)
                        ) {
                            Text(
                                text = "$speakCount",
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 3.dp, vertical = 1.dp)
                            )
                        }
                    } else if (hasPerfectSpeak) {
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = amber600.copy(alpha = 0.5f)
                        ) { }
                    }
                    // Ear badge: count if any, otherwise perfect-run marker
                    if (listenCount > 0) {
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = green500.copy(alpha = 0.5f)
                        ) {
                            Text(
                                text = "$listenCount",
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 3.dp, vertical = 1.dp)
                            )
                        }
                    } else if (hasPerfectListen) {
                        // This green marker appears only when quizCorrect is zero or missing and
                        // perfectListenRun is true, the same way the amber speak marker works.
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = green500.copy(alpha = 0.5f)
                        ) { }
                    }
                }
            }
        }
    }
}
