package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import chat.ailingo.nativeapp.data.model.DialogueLine
import chat.ailingo.nativeapp.ui.components.ChinesText
import chat.ailingo.nativeapp.ui.components.PinyinText
import chat.ailingo.nativeapp.ui.components.RecordingDebugBar
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.theme.amber600
import chat.ailingo.nativeapp.ui.theme.green500

@Composable
fun LazyItemScope.DialogueTabItemContent(
    i: Int,
    activeIdx: MutableIntState,
    scores: MutableState<Map<Int, Int>>,
    line: DialogueLine,
    userSpeaker: String,
    recordingManager: RecordingManager,
    phase: MutableState<String>
) {
    // Lines before the active index count as past and the line at it as current, so at most one
    // line is current at a time.
    val isPast = i < activeIdx.intValue
    val isCurrent = i == activeIdx.intValue
    val isMyTurn = line.speaker == userSpeaker
    // Scores are keyed by line index, so this is null for lines that have no score yet.
    val score = scores.value[i]

    val idealCardColors = CardDefaults.cardColors(
        containerColor = if (isCurrent) {
            MaterialTheme.colorScheme.secondaryContainer
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        }
    )
    Card(
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = idealCardColors
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Speaker badge
            Surface(
                modifier = Modifier.size(30.dp),
                shape = CircleShape,
                color = if (line.speaker == "A") {
                    // Only speaker "A" gets the primary colour; any other speaker value falls to
                    // tertiary.
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.tertiary
                }
            ) {
                SpeakerLabel(line, userSpeaker)
            }
            Spacer(modifier = Modifier.width(10.dp))
            // The weight lets the text take the width left after the 30dp badge and 10dp spacer.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f)
            ) {
                ChinesText(line.chinese, fontSize = 18)
                PinyinText(line.pinyin)

                // Status indicators for current user line
                if (isCurrent && isMyTurn) {
                    // Only "recording", "waiting" and "scoring" show anything; any other phase
                    // value leaves this slot empty.
                    when (phase.value) {
                        "recording" -> RecordingDebugBar(
                            debugInfo = recordingManager.debugInfo
                        )

                        "waiting" -> Text(
                            "🔔 Get ready...",
                            fontSize = 13.sp,
                            color = amber600
                        )

                        "scoring" -> Text(
                            "🔍 Scoring...",
                            fontSize = 13.sp,
                            color = amber600
                        )
                    }
                }

                // Score for past lines
                if (isPast && score != null) {
                    // 70 is the pass mark: a score of 70 shows "✓ 70%" in green, while 69 shows "△
                    // 69%" in amber.
                    Text(
                        (if (score >= 70) "✓" else "△") + " $score%", fontSize = 12.sp,
                        color = if (score >= 70) green500 else amber600
                    )
                }
            }
        }
    }
}
