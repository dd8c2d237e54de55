package chat.ailingo.nativeapp.ui.screens.listening

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.theme.Green500
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Red500

// ── Dictation sentence UI ─────────────────────────────────
@Composable
private fun DictationView(s: ListeningState, vm: ListeningViewModel, onMic: (Int) -> Unit) {
    // Without an exercise nothing is drawn, not even the header card.
    val ex = s.exercise ?: return
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                ex.title ?: "Dictation",
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp,
            )
            Text(
                "Listen and type what you hear in Chinese",
                color = Grey500,
                fontSize = 12.sp,
            )
        }
    }

    Spacer(Modifier.height(8.dp))

    // Show one sentence at a time
    val sentences = ex.sentences?.take(1) ?: return
    // sentences holds at most one item after take(1), so i is always 0. The result, recording,
    // transcribing and input lookups below all use that same index.
    sentences.forEachIndexed { i, sentence ->
        val result = s.result
        // getOrNull keeps a results list shorter than the sentences from throwing. A null item
        // means this sentence has not been checked and gets the neutral surface colour.
        val resultItem = result?.results?.getOrNull(i)

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 2.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = when {
                    // The correct case must come first, because the next branch tints any other
                    // present result red.
                    resultItem != null && resultItem.correct -> Green500.copy(alpha = 0.08f)
                    resultItem != null -> Red500.copy(alpha = 0.08f)
                    else -> MaterialTheme.colorScheme.surface
                },
            ),
        ) {
            Column(modifier = Modifier.padding(10.dp)) {
                // Row: play button + mic button + sentence label
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both flags compare a question index with this sentence's index, so a
                    // recording or a transcription of another sentence leaves this row idle.
                    val isRec = s.recordingQuestion == i
                    val isTranscribing = s.checkingSpoken == i

                    // Play button
                    OutlinedButton(
                        onClick = {
                            vm.playSentence(ex, i)
                        },
                        modifier = Modifier.height(32.dp),
                        contentPadding = PaddingValues(horizontal = 8.dp),
                    ) {
                        Text("Play")
                    }

                    Spacer(Modifier.width(6.dp))

                    // Mic button, only while the answer is not checked yet
                    if (s.result == null) {
                        // Once a result exists the mic button goes away and the text field is
                        // disabled, so a checked answer cannot be changed. The spacer after it
                        // still stays.
                        OutlinedButton(
                            onClick = { onMic(i) },
                            modifier = Modifier.height(32.dp),
                            colors = if (isRec) ButtonDefaults.outlinedButtonColors(
                                containerColor = Red500.copy(alpha = 0.15f),
                            ) else ButtonDefaults.outlinedButtonColors(),
                            contentPadding = PaddingValues(horizontal = 8.dp),
                        ) {
                            // If both flags match, the transcribing "..." label wins over "Stop".
                            Text(if (isTranscribing) "..." else if (isRec) "Stop" else "Record")
                        }
                    }

                    Spacer(Modifier.width(6.dp))
                    // The weight lets the label take whatever width the buttons leave, cut to one
                    // ellipsized line.
                    Text(
                        "Sentence ${i + 1}",
                        color = Grey500,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Spacer(Modifier.height(6.dp))

                // Text input
                OutlinedTextField(
                    value = s.dictInputs.getOrElse(i) { "" },
                    onValueChange = { vm.updateDictInput(i, it) },
                    enabled = s.result == null,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(fontSize = 16.sp),
                    placeholder = { Text("Type what you hear") },
                    singleLine = true,
                )

                // Feedback
                if (resultItem != null && !resultItem.correct) {
                    Spacer(Modifier.height(4.dp))
                    // A null expected value shows the bare "Expected: " prefix.
                    Text(
                        "Expected: ${resultItem.expected ?: ""}",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    if (!resultItem.pinyin.isNullOrBlank()) {
                        Text(resultItem.pinyin, fontSize = 11.sp, color = Grey500)
                    }
                    if (!resultItem.english.isNullOrBlank()) {
                        Text(resultItem.english, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                if (resultItem != null && resultItem.correct) {
                    Text("✓ Correct!", fontSize = 12.sp, color = Green600, modifier = Modifier.padding(top = 4.dp))
                }
            }
        }
    }
}
