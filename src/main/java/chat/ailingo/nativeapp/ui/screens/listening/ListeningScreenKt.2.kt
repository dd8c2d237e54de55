package chat.ailingo.nativeapp.ui.screens.listening

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.model.ListeningCheckResponse
import chat.ailingo.nativeapp.data.model.ListeningOption
import chat.ailingo.nativeapp.data.model.ListeningQuestion
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Green500
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Red500
import chat.ailingo.nativeapp.ui.theme.Red600

// Lays out each question with its options, result colouring and, for wrong answers, the explanation.
@Composable
private fun QuestionsView(
    questions: List<ListeningQuestion>,
    answers: List<Int>,
    result: ListeningCheckResponse?,
    onSelect: (questionIndex: Int, optionIndex: Int) -> Unit,
) {
    // Each question reads its result by the same index, so a missing entry in result.results
    // leaves that question shown as unchecked.
    questions.forEachIndexed { qi, q ->
        val r = result?.results?.getOrNull(qi)
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = when {
                    r != null -> if (r.correct) Green500.copy(alpha = 0.08f)
                                 else Red500.copy(alpha = 0.08f)
                    else -> MaterialTheme.colorScheme.surface
                },
            ),
        ) {
            Column(Modifier.padding(10.dp)) {
                // A null English question still shows its number, for example "1. ".
                Text(
                    "${qi + 1}. ${q.questionEn ?: ""}",
                    fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                )
                if (!q.questionCn.isNullOrBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(q.questionCn, fontSize = 12.sp)
                }
                if (!q.questionPinyin.isNullOrBlank()) {
                    Text(q.questionPinyin, fontSize = 11.sp, color = Grey500)
                }
                Spacer(Modifier.height(6.dp))
                q.options?.forEachIndexed { i, opt ->
                    val selected = answers.getOrElse(qi) { -1 } == i
                    val isCorrect = r != null && q.correct == i
                    // Options stay clickable only while result is null, so answers are locked once
                    // a check result exists.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = when {
                            // This branch comes first, so after checking the correct option stays
                            // green even when it was selected, and only a wrong selection turns
                            // red.
                            isCorrect && r != null ->
                                Green500.copy(alpha = 0.15f)
                            selected && r != null && !r.correct ->
                                Red500.copy(alpha = 0.15f)
                            selected ->
                                Amber600.copy(alpha = 0.15f)
                            else ->
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                        },
                        border = if (selected) {
                            // The border colour follows the whole question's result rather than
                            // the option, so a selected option is green exactly when the question
                            // was answered correctly.
                            androidx.compose.foundation.BorderStroke(
                                1.dp,
                                when {
                                    r == null -> Amber600
                                    r.correct -> Green600
                                    else -> Red500
                                }
                            )
                        } else null,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp)
                            .clickable(enabled = result == null) { onSelect(qi, i) },
                    ) {
                        OptionContent(i, opt)
                    }
                }
                // The explanation appears only for wrongly answered questions, and only when it
                // has visible text.
                if (r != null && !r.correct && !q.explanation.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(q.explanation, fontSize = 11.sp, color = Red600)
                }
            }
        }
    }
}

@Composable
private fun OptionContent(i: Int, opt: ListeningOption) {
    Row(
        Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Option labels count up from 'A', so index 0 shows "A" and index 2 shows "C".
        Text(
            ('A' + i).toString(),
            fontSize = 12.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.width(20.dp),
        )
        Column {
            Text(opt.textEn, fontSize = 12.sp)
            // Blank Chinese text is treated like null, so no empty second line is drawn.
            val meaning = opt.textCn?.takeIf { it.isNotBlank() }
            if (meaning != null) {
                Text(
                    meaning,
                    fontSize = 11.sp,
                    color = Grey500,
                )
            }
        }
    }
}
