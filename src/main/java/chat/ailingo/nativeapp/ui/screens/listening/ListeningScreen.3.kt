package chat.ailingo.nativeapp.ui.screens.listening

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.components.TappableChineseText
import chat.ailingo.nativeapp.ui.theme.grey500

// Draws the dialogue card: the title row, the optional setting, the
// transcript lines and the answer questions.
@Composable
private fun DialogueView(s: ListeningState, vm: ListeningViewModel) {
    // With no exercise loaded, nothing is drawn, not even the questions below the card.
    val exercise = s.exercise ?: return
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(exercise.title ?: "Dialogue", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                OutlinedButton(onClick = { vm.playDialogue(exercise) }) { Text("▶ Play") }
            }
            // A blank setting is treated like a missing one.
            exercise.setting?.let { if (it.isNotBlank()) Text(it, fontSize = 12.sp, color = grey500, modifier = Modifier.padding(top = 4.dp)) }
            // The Play button above works whether or not the transcript is visible.
            if (s.showTranscript) {
                Spacer(modifier = Modifier.height(8.dp))
                // Null lines draw no rows; the index is passed so playLine can pick that one line
                // from the exercise.
                exercise.lines?.forEachIndexed { index, line ->
                    Row(modifier = Modifier.padding(vertical = 2.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        OutlinedButton(
                            onClick = { vm.playLine(exercise, index) },
                            modifier = Modifier.size(28.dp),
                            contentPadding = PaddingValues(0.dp),
                        ) { Text("▶", fontSize = 10.sp) }
                        Spacer(modifier = Modifier.width(6.dp))
                        Column {
                            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                Text(
                                    "${line.speaker}: ",
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (line.speaker == "小明") Color(0xFF3B82F6) else Color(0xFFEC4899),
                                )
                                TappableChineseText(line.chinese, fontSize = 13.sp)
                            }
                            // Null or blank pinyin and English are skipped, so no empty text row
                            // is left under the line.
                            line.pinyin?.let { if (it.isNotBlank()) Text(it, fontSize = 10.sp, color = grey500) }
                            line.english?.let { if (it.isNotBlank()) Text(it, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        }
                    }
                }
            }
            // The label names the action the tap will take, the opposite of the current state.
            TextButton(onClick = { vm.toggleTranscript() }) { Text(if (s.showTranscript) "Hide transcript" else "Show transcript") }
        }
    }
    Spacer(modifier = Modifier.height(8.dp))
    // Null questions become an empty list, so QuestionsView still runs outside the card whether or
    // not the transcript is shown.
    QuestionsView(exercise.questions ?: emptyList(), s.answers, s.result, onSelect = { qi, oi -> vm.setAnswer(qi, oi) })
}
