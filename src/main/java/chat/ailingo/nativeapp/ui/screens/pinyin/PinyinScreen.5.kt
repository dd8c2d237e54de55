package chat.ailingo.nativeapp.ui.screens.pinyin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.model.PinyinSyllableGridResponse
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Green500
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Red500
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun QuizTab(grid: PinyinSyllableGridResponse?, scope: CoroutineScope) {
    var quizActive by remember { mutableStateOf(false) }
    // Every branch tests for "pinyin" only, so any other value acts as tone mode.
    var quizMode by remember { mutableStateOf("pinyin") } // pinyin | tone
    var curSyl by remember { mutableStateOf("") }
    var curTone by remember { mutableIntStateOf(1) }
    var options by remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }
    var score by remember { mutableIntStateOf(0) }
    var streak by remember { mutableIntStateOf(0) }
    var best by remember { mutableIntStateOf(0) }
    var att by remember { mutableIntStateOf(0) }
    var answered by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<Pair<String, Int>?>(null) }
    var fb by remember { mutableStateOf("") }
    var fbColor by remember { mutableStateOf(Grey500) }

    // syllable pool
    val pool = remember(grid) {
        // Null rows, null cells and blank bases are dropped and duplicates removed. A null grid
        // gives an empty pool, which hides the Start button.
        grid?.rows?.flatMap { row ->
            row.cells?.filterNotNull()?.mapNotNull { cell -> cell.base?.takeIf { it.isNotBlank() } } ?: emptyList()
        }?.distinct() ?: emptyList()
    }

    if (!quizActive) {
        // ── Start screen ──
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🎧 Pinyin Quiz", fontWeight = FontWeight.Bold, fontSize = 20.sp)
                Text(
                    "Listen, then pick what you heard.",
                    color = Grey500,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The mode chips are only on the start screen, so the mode cannot change
                    // during a quiz.
                    listOf("pinyin" to "Which pinyin?", "tone" to "Which tone?").forEach { (mode, label) ->
                        val selected = quizMode == mode
                        Surface(
                            modifier = Modifier.clickable {
                                quizMode = mode
                            },
                            shape = RoundedCornerShape(20.dp),
                            color = if (selected) Amber600 else MaterialTheme.colorScheme.surfaceVariant,
                        ) {
                            Text(
                                label,
                                color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp,
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
                            )
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                // Start stays hidden until the grid gives at least one syllable.
                if (pool.isEmpty()) {
                    Text("Loading syllables…", color = Grey500, fontSize = 13.sp)
                } else {
                    // The draw below needs at least one pool entry other than m, n and ng, because
                    // List.random() throws on an empty list.
                    Button(
                        onClick = {
                            quizActive = true
                            score = 0; streak = 0; best = 0; att = 0
                            // pick a random syllable and tone
                            val sylOpts = pool.filter { it !in setOf("m", "n", "ng") }
                            val syl = sylOpts.random()
                            curSyl = syl
                            curTone = listOf(1, 2, 3, 4).random()
                            answered = false; selected = null; fb = ""
                            // build options for this syllable
                            options = if (quizMode == "pinyin") {
                                val correct = syl to curTone
                                // Up to 9 other syllables times 4 tones gives at most 36 pairs,
                                // cut to 10. With the correct pair that is at most 11 options,
                                // shown as rows of 5, 5 and 1. A pool of 3 syllables gives 2 × 4 =
                                // 8 distractors, so 9 options.
                                val distractors = pool.filter { it != syl }.shuffled().take(9)
                                    .flatMap { s -> listOf(1, 2, 3, 4).map { t -> s to t } }
                                    .distinct().shuffled().take(10)
                                (listOf(correct) + distractors).distinct().shuffled()
                            } else {
                                // Tone mode stores all four tones of one syllable, but its grid
                                // below draws tones 1 to 4 directly and never reads options.
                                listOf(1, 2, 3, 4).map { t -> syl to t }
                            }
                            playQuiz(syl, curTone)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Amber600),
                    ) {
                        Text("▶ Start", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        // Returning here keeps the playing card out of the composition until Start is pressed.
        return
    }

    // ── Playing screen ──
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("🎯 $score/$att", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                Text("🔥 $streak", color = Amber600, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                Text("🏆 $best", color = Green500, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            }
            Spacer(Modifier.height(12.dp))
            Text(if (quizMode == "pinyin") "Which pinyin did you hear?" else "Which tone?", fontWeight = FontWeight.Bold, fontSize = 17.sp)
            Spacer(Modifier.height(10.dp))
            Button(onClick = { playQuiz(curSyl, curTone) }, modifier = Modifier.size(56.dp), colors = ButtonDefaults.buttonColors(containerColor = Amber600)) { Text("▶", fontSize = 22.sp, color = Color.White) }
            Spacer(Modifier.height(14.dp))

            if (quizMode == "pinyin") {
                // options in rows of up to 5 wide
                options.chunked(5).forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { opt ->
                            val correct = opt.first == curSyl && opt.second == curTone
                            val isSel = selected == opt
                            // The correct check comes before the selection check, so a right pick
                            // shows green and only a wrong pick shows red.
                            val bg = when {
                                !answered -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                                correct -> Green500.copy(alpha = 0.35f)
                                isSel -> Red500.copy(alpha = 0.35f)
                                else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.25f)
                            }
                            Surface(
                                modifier = Modifier.weight(1f).height(42.dp)
                                    .then(
                                        if (!answered) Modifier.clickable {
                                            // att counts every answer, right or wrong, so the
                                            // header shows score out of attempts.
                                            selected = opt; att++
                                            val fullName = formatPinyin(curSyl, curTone)
                                            if (correct) {
                                                // best is the longest streak since Start, which
                                                // resets it to 0.
                                                score++; streak++; if (streak > best) best = streak
                                                fb = "✅ $fullName"; fbColor = Green500
                                            } else { streak = 0; fb = "❌ It was $fullName"; fbColor = Red500 }
                                            // The target is played again after any answer, so the
                                            // learner hears it next to the feedback.
                                            playQuiz(curSyl, curTone)
                                            // Setting answered swaps the clickable modifier for a
                                            // plain Modifier, so each round takes only one answer
                                            // and the colours switch to the revealed state.
                                            answered = true
                                            // move on to the next round after a short pause
                                            scope.launch {
                                                // This round's state stays on screen for 1.5 s
                                                // before the next draw. quizMode is read after the
                                                // pause, when the new options are built.
                                                delay(1500)
                                                val sylOpts = pool.filter { it !in setOf("m", "n", "ng") }
                                                val syl = sylOpts.random()
                                                curSyl = syl; curTone = listOf(1, 2, 3, 4).random()
                                                answered = false; selected = null; fb = ""
                                                // curTone is assigned on the line above before this
                                                // reads it, so the correct pair uses the new round's
                                                // tone, not the previous one.
                                                options = if (quizMode == "pinyin") {
                                                    val next = syl to curTone
                                                    (listOf(next) + pool.filter { it != syl }.shuffled().take(9)
                                                        .flatMap { s -> listOf(1, 2, 3, 4).map { t -> s to t } }
                                                        .distinct().shuffled().take(10)).distinct().shuffled()
                                                } else listOf(1, 2, 3, 4).map { t -> syl to t }
                                                // This plays the freshly drawn syllable and tone so
                                                // each new round opens with its audio.
                                                playQuiz(syl, curTone)
                                            }
                                        } else Modifier
                                    ),
                                shape = RoundedCornerShape(8.dp),
                                color = bg,
                            ) {
                                Text(formatPinyin(opt.first, opt.second), fontSize = 14.sp, modifier = Modifier.wrapContentSize(Alignment.Center))
                            }
                        }
                        // fill remaining cells if row < 5
                        repeat(5 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            } else {
                // tone mode: 4 buttons, 2x2
                listOf(listOf(1, 2), listOf(3, 4)).forEach { rowTones ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        rowTones.forEach { t ->
                            val c = toneColors[t]!!
                            val correct = t == curTone
                            // The pick is stored as a syllable and tone pair, the same type the
                            // pinyin grid uses, so one selected state serves both modes.
                            val isSel = selected == (curSyl to t)
                            val bg = when {
                                !answered -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                                correct -> Green500.copy(alpha = 0.35f)
                                isSel -> Red500.copy(alpha = 0.35f)
                                else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.25f)
                            }
                            Surface(
                                modifier = Modifier.weight(1f).height(58.dp)
                                    .then(
                                        if (!answered) Modifier.clickable {
                                            selected = curSyl to t; att++
                                            val toneNames = mapOf(1 to "1st", 2 to "2nd", 3 to "3rd", 4 to "4th")
                                            if (t == curTone) {
                                                score++; streak++; if (streak > best) best = streak
                                                fb = "✅ $curSyl is ${toneNames[t]} tone (${formatPinyin(curSyl, t)})"; fbColor = Green500
                                            } else {
                                                streak = 0
                                                fb = "❌ It was ${toneNames[curTone]} tone (${formatPinyin(curSyl, curTone)})"; fbColor = Red500
                                            }
                                            playQuiz(curSyl, curTone)
                                            answered = true
                                            // move on to the next round after a short pause
                                            scope.launch {
                                                delay(1500)
                                                val sylOpts = pool.filter { it !in setOf("m", "n", "ng") }
                                                val syl = sylOpts.random()
                                                curSyl = syl; curTone = listOf(1, 2, 3, 4).random()
                                                answered = false; selected = null; fb = ""
                                                options = if (quizMode == "pinyin") {
                                                    val next = syl to curTone
                                                    (listOf(next) + pool.filter { it != syl }.shuffled().take(9)
                                                        .flatMap { s -> listOf(1, 2, 3, 4).map { tone -> s to tone } }
                                                        .distinct().shuffled().take(10)).distinct().shuffled()
                                                } else listOf(1, 2, 3, 4).map { tone -> syl to tone }
                                                playQuiz(syl, curTone)
                                            }
                                        } else Modifier
                                    ),
                                shape = RoundedCornerShape(10.dp),
                                color = bg,
                            ) {
                                Column(modifier = Modifier.wrapContentSize(Alignment.Center).padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(formatPinyin(curSyl, t), color = c, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                                    Text("tone $t", color = c.copy(alpha = 0.7f), fontSize = 12.sp)
                                }
                            }
                        }
                    }
                }
            }

            // Each new round clears fb, which removes this line until the next answer.
            if (fb.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(fb, color = fbColor, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            }

            Spacer(Modifier.height(12.dp))
            // Ending only leaves the playing screen. The counters keep their values until the next
            // Start zeroes them.
            OutlinedButton(onClick = {
                quizActive = false; fb = ""
            }) {
                Text("End Quiz", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
