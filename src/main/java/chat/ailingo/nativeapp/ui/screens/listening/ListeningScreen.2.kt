package chat.ailingo.nativeapp.ui.screens.listening

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.theme.grey500

@Composable
private fun ComprehensionView(state: ListeningState, viewModel: ListeningViewModel) {
    // With no exercise the whole view returns early, so neither the card nor the questions are
    // drawn.
    val exercise = state.exercise ?: return
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(Modifier.padding(12.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    exercise.title ?: "Passage",
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                )
                OutlinedButton(
                    onClick = { viewModel.playAudio(exercise.passageCn) },
                ) { Text("Play passage") }
            }
            if (state.showTranscript) {
                Spacer(Modifier.height(8.dp))
                // A null passage shows as empty text under the spacer.
                Text(exercise.passageCn ?: "", fontSize = 15.sp)
                // isNullOrBlank lets the compiler treat passagePinyin as non-null inside the
                // branch, so blank text is skipped instead of leaving a padded empty line.
                if (!exercise.passagePinyin.isNullOrBlank()) {
                    Text(
                        exercise.passagePinyin,
                        color = grey500,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                if (!exercise.passageEn.isNullOrBlank()) {
                    Text(
                        exercise.passageEn,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
            // The toggle flips the showTranscript carried by the state passed into update, not the
            // one captured in this composition's state.
            TextButton(
                onClick = { viewModel.update { s -> s.copy(showTranscript = !s.showTranscript) } },
            ) { Text(if (state.showTranscript) "Hide transcript" else "Show transcript") }
        }
    }
    Spacer(Modifier.height(8.dp))
    // Null questions become an empty list, so QuestionsView always gets a list.
    QuestionsView(
        questions = exercise.questions ?: emptyList(),
        answers = state.answers,
        result = state.result,
        onSelect = { qi, oi -> viewModel.setAnswer(qi, oi) },
    )
}
