/*
 * Draws a listening-practice screen where the user picks an exercise type, level and speed, asks
 * the ListeningViewModel to generate an exercise, answers it and submits it for a score. All
 * display data is read from the view model's state and passed down to private composables, which
 * report taps and edits back through view model methods. The exercise's type string decides
 * whether comprehension, dictation or dialogue content is drawn, and comprehension and dialogue
 * share one multiple-choice question list. Dictation speech input goes either to an on-device
 * recognizer or to an audio recorder whose clip is transcribed, depending on the stored
 * speech-to-text provider. Once a check result arrives, the cards are recoloured per item and
 * inputs are locked.
 */
package chat.ailingo.nativeapp.ui.screens.listening

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.components.rememberScreenScale
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.Amber100
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Amber700
import chat.ailingo.nativeapp.ui.theme.Green500
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Grey600
import chat.ailingo.nativeapp.ui.theme.Red500
import kotlinx.coroutines.delay
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import chat.ailingo.nativeapp.ui.theme.grey500
import androidx.compose.foundation.layout.PaddingValues
import chat.ailingo.nativeapp.ui.components.TappableChineseText
import androidx.compose.material3.OutlinedTextField
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import chat.ailingo.nativeapp.data.model.ListeningCheckResponse
import chat.ailingo.nativeapp.data.model.ListeningOption
import chat.ailingo.nativeapp.data.model.ListeningQuestion
import chat.ailingo.nativeapp.ui.theme.Red600

@Composable
fun ListeningScreen(onNavigateToPlans: () -> Unit = {}) {
    // The factory-built view model outlives recompositions, so the exercise, answers and result
    // survive while the screen stays in place.
    val vm: ListeningViewModel = viewModel(factory = ViewModelFactory())
    // The state is read once per composition, and every branch below draws from this snapshot.
    val s = vm.state
    rememberScreenScale()
    val context = LocalContext.current
    // The recorder and recognizer are created once and then kept across recompositions, so a
    // recording that has started can later be stopped on the same instance.
    val recorder = remember { RecordingManager(context) }
    val onDeviceStt = remember { OnDeviceSpeechRecognizer(context) }
    // The provider starts as "cloud" and is replaced once the stored setting has been read, so a
    // mic tap before that read finishes takes the recorder path.
    var sttProvider by remember { mutableStateOf("cloud") }
    LaunchedEffect(Unit) {
        sttProvider = ServiceLocator.tokenManager.getSttProvider()
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 14.dp, vertical = 10.dp)) {
        Text("👂 Listening Practice", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text("Train your ear with AI-generated exercises", color = Grey600, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))

        // Type selector
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Each inner list destructures into key, emoji, title and description, and only the
            // key is sent to setType and compared with the state's type.
            for ((t, emoji, title, desc) in listOf(
                listOf("comprehension", "📖", "Comprehension", "Listen to a passage and answer questions"),
                listOf("dictation", "✍️", "Dictation", "Type what you hear spoken in Chinese"),
                listOf("dialogue", "💬", "Dialogue", "Listen to a conversation and respond"),
            )) {
                val sel = s.exType == t
                // weight(1f) gives the three type cards equal widths, and the selected one gets
                // the amber tint and border.
                Surface(Modifier.weight(1f).clickable { vm.setType(t) }, shape = RoundedCornerShape(10.dp),
                    color = if (sel) Amber600.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                    border = if (sel) BorderStroke(1.5.dp, Amber600) else null) {
                    Column(Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(emoji, fontSize = 20.sp)
                        Text(title, color = if (sel) Amber700 else MaterialTheme.colorScheme.onSurface, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                        Text(desc, color = if (sel) Amber700.copy(alpha = 0.7f) else Grey500, fontSize = 9.sp, lineHeight = 12.sp, textAlign = TextAlign.Center, maxLines = 2)
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))

        // Level selector
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // "my_level" is a separate chip ahead of the three named levels, whose labels only
            // capitalise the first letter, for example "beginner" becomes "Beginner".
            FilterChip(selected = s.level == "my_level", onClick = { vm.setLevel("my_level") },
                label = { Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("My Level", fontSize = 12.sp)
                }})
            for (l in listOf("beginner", "intermediate", "advanced")) {
                FilterChip(selected = s.level == l, onClick = { vm.setLevel(l) },
                    label = { Text(l.replaceFirstChar { it.uppercase() }, fontSize = 12.sp) })
            }
        }

        // Speed selector
        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("Speed:", color = Grey600, fontSize = 13.sp)
            Spacer(Modifier.width(4.dp))
            for (spd in listOf(0.5f, 0.75f, 1.0f, 1.2f)) {
                // Both values are formatted to one decimal in the same way, so a stored speed
                // matches its chip by text rather than by exact float equality, for example 1.2f
                // and 1.2f both become the same one-decimal string.
                val sel = String.format("%.1f", s.speed) == String.format("%.1f", spd)
                FilterChip(selected = sel, onClick = { vm.setSpeed(spd) },
                    label = { Text("${spd}x", fontSize = 11.sp) },
                    modifier = Modifier.padding(horizontal = 2.dp))
            }
        }
        // Generate button
        Button(onClick = { vm.generate() }, Modifier.fillMaxWidth().height(44.dp),
            enabled = !s.loading, shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Amber600)) {
            // The spinner shows only while the first exercise is loading, and when an exercise
            // already exists the button reads "New Exercise" but stays disabled during any
            // loading.
            if (s.loading && s.exercise == null) {
                CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            } else Text(if (s.exercise != null) "New Exercise" else "Generate", fontWeight = FontWeight.Bold)
        }

        // Loading progress bar
        if (s.loading && s.exercise == null) {
            // The counter lives inside this block, so it starts again at 0 whenever loading begins
            // with no exercise, and its ticking effect is cancelled when the block leaves the
            // composition.
            var elapsed by remember { mutableIntStateOf(0) }
            LaunchedEffect(Unit) {
                // The first second passes before the first increment, after which the count rises
                // by one each second until the block is removed.
                delay(1000)
                while (true) { elapsed++; delay(1000) }
            }
            // This is a fixed guess in seconds per type, used only for the bar and the label.
            val estimate = when (s.exType) { "dialogue" -> 30; "dictation" -> 20; else -> 15 }
            Spacer(Modifier.height(16.dp))
            // The bar fills as elapsed over estimate, capped at 0.95 so it never looks finished
            // before loading ends, for example 6 s of a 15 s comprehension estimate gives 0.4 and
            // 20 s gives 0.95.
            val progress = remember(estimate) { { (elapsed.toFloat() / estimate).coerceIn(0f, 0.95f) } }
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp))
            )
            Text(
                "Generating ${s.exType}... ${elapsed}s / ~${estimate}s",
                color = Grey500, fontSize = 12.sp,
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                textAlign = TextAlign.Center
            )
        }

        // An error is only shown when there is no exercise on screen.
        if (s.error != null && s.exercise == null) {
            Spacer(Modifier.height(8.dp))
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), colors = CardDefaults.cardColors(containerColor = Red500.copy(alpha = 0.1f))) {
                Text("Error: ${s.error}", Modifier.padding(12.dp), color = Red500, fontSize = 12.sp)
            }
        }

        if (s.exercise != null) {
            // The exercise's type picks the view, and a type other than the three known strings
            // draws no content but still shows the submit and result parts.
            Spacer(Modifier.height(12.dp))

            // Exercise content: by type
            when (s.exercise.type) {
                "comprehension" -> ComprehensionView(s, vm)
                "dictation" -> DictationView(s, vm, onMic = onDictMic@{ sentenceIndex ->
                    if (s.recordingQuestion == sentenceIndex) {
                        // A tap on the sentence that is already recording stops both the
                        // recognizer and the recorder and clears the recording index, where -1
                        // means no sentence is recording.
                        onDeviceStt.stopListening()
                        recorder.stopManually()
                        vm.setRecording(-1)
                        return@onDictMic
                    }
                    // Without recording permission the tap is ignored and no state changes.
                    if (!recorder.hasPermission()) return@onDictMic

                    // The on-device path is used only when the stored provider is "ondevice" and
                    // the recognizer reports itself available, and every other case records audio
                    // for transcription.
                    if (sttProvider == "ondevice" && onDeviceStt.isAvailable) {
                        // The index is set before listening starts, so the button switches to
                        // "Stop" at once.
                        vm.setRecording(sentenceIndex)
                        onDeviceStt.startListening(
                            language = "zh-CN",
                            onResult = { text ->
                                vm.setRecording(-1)
                                if (text.isNotBlank()) {
                                    // The callback runs later, so it reads vm.state afresh instead
                                    // of the captured snapshot. Non-blank text below the question
                                    // count selects the option whose text equals it exactly, or -1
                                    // if none does. Text at exactly the count goes to the
                                    // dictation text, and any other index is dropped. With no
                                    // questions and sentence 0, the text becomes dictation text.
                                    val questionCount = (vm.state.exercise?.questions ?: emptyList()).size
                                    if (sentenceIndex < questionCount) vm.setAnswer(sentenceIndex, vm.state.exercise?.questions?.getOrNull(sentenceIndex)?.options?.indexOfFirst { it.text == text } ?: -1)
                                    else if (sentenceIndex == questionCount) vm.setDictationText(sentenceIndex, text)
                                }
                            },
                            onError = { vm.setRecording(-1) },
                        )
                    } else {
                        // The recorder stops by itself after 1500 ms of silence and only then
                        // hands over the clip.
                        vm.setRecording(sentenceIndex)
                        recorder.startRecording(
                            silenceTimeoutMs = 1500,
                            onSilence = { audioB64 ->
                                // The recording (base64) is sent for transcription; the transcript
                                // fills this sentence's input.
                                vm.transcribeDictation(sentenceIndex, audioB64)
                            },
                        )
                    }
                })
                "dialogue" -> DialogueView(s, vm)
            }

            // Submit button
            if (s.result == null) {
                // Submit stays until a result exists, and it is enabled only when nothing is
                // loading and the view model reports every item answered.
                Spacer(Modifier.height(12.dp))
                Button(onClick = { vm.check() }, Modifier.fillMaxWidth(),
                    enabled = !s.loading && vm.allAnswered(),
                    colors = ButtonDefaults.buttonColors(containerColor = Green600)) {
                    Text(if (s.exercise?.type == "dictation") "Check Answer" else "Submit Answers", fontWeight = FontWeight.Bold)
                }
            }

            // Results
            s.result?.let { r ->
                Spacer(Modifier.height(12.dp))
                // The same score bands pick background, text colour and message, for example 85 is
                // green with "Excellent!", 70 is amber with "Good job!" and 59 is red with "Keep
                // practicing!".
                val bg = when { r.score >= 80 -> Green500.copy(alpha = 0.12f); r.score >= 60 -> Amber100.copy(alpha = 0.12f); else -> Red500.copy(alpha = 0.1f) }
                val fg = when { r.score >= 80 -> Green600; r.score >= 60 -> Amber600; else -> Red500 }
                Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = bg)) {
                    Column(Modifier.padding(14.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("${r.score}%", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = fg)
                        Text(when { r.score >= 80 -> "Excellent!"; r.score >= 60 -> "Good job!"; else -> "Keep practicing!" }, color = Grey600, fontSize = 13.sp)
                        // The XP line is drawn only for a positive award.
                        if (r.xpAwarded > 0) { Spacer(Modifier.height(4.dp)); Text("+${r.xpAwarded} XP", color = Amber600, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                    }
                }
                // After a dictation result this extra button calls generate, the same as the top
                // button.
                if (s.exercise?.type == "dictation") {
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = {
                        vm.generate()
                    }, Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Amber600)) { Text("🔒 Get More Exercises with Example Plus", fontWeight = FontWeight.Bold, fontSize = 12.sp) }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Draws the passage card and its questions, and returns without drawing anything when there is no
 * exercise. The title falls back to "Passage", and the play button passes the exercise's audio to
 * playAudio.
 */
@Composable
private fun ComprehensionView(state: ListeningState, viewModel: ListeningViewModel) {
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
                    onClick = { viewModel.playAudio(exercise.audio) },
                ) { Text("Play passage") }
            }
            // The transcript is drawn only while showTranscript is set, a null Chinese passage
            // draws as empty text, and a null or blank pinyin or English line is skipped.
            if (state.showTranscript) {
                Spacer(Modifier.height(8.dp))
                Text(exercise.passageCn ?: "", fontSize = 15.sp)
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
            // The toggle flips the flag on the state handed to update, rather than on the captured
            // snapshot, so it negates the current value.
            TextButton(
                onClick = { viewModel.update { s -> s.copy(showTranscript = !s.showTranscript) } },
            ) { Text(if (state.showTranscript) "Hide transcript" else "Show transcript") }
        }
    }
    Spacer(Modifier.height(8.dp))
    // Null questions are treated as an empty list, so only the passage card is drawn.
    QuestionsView(
        questions = exercise.questions ?: emptyList(),
        answers = state.answers,
        result = state.result,
        onSelect = { qi, oi -> viewModel.setAnswer(qi, oi) },
    )
}

// Draws the dialogue card: the title row, the optional setting, the
// transcript lines and the answer questions.
@Composable
private fun DialogueView(s: ListeningState, vm: ListeningViewModel) {
    // With no exercise nothing is drawn, not even the spacer or the questions.
    val exercise = s.exercise ?: return
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(exercise.title ?: "Dialogue", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // This button plays the whole dialogue, while the per-line buttons below pass a
                // line index.
                OutlinedButton(onClick = { vm.playDialogue(exercise) }) { Text("▶ Play") }
            }
            // A null or blank setting line is left out.
            exercise.setting?.let { if (it.isNotBlank()) Text(it, fontSize = 12.sp, color = grey500, modifier = Modifier.padding(top = 4.dp)) }
            if (s.showTranscript) {
                Spacer(modifier = Modifier.height(8.dp))
                // Null lines draw nothing, and each line's play button passes its position in the
                // list.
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
                                // Only the Chinese text goes through the tappable component, while
                                // the speaker label, pinyin and English are plain text.
                                TappableChineseText(line.chinese, fontSize = 13.sp)
                            }
                            line.pinyin?.let { if (it.isNotBlank()) Text(it, fontSize = 10.sp, color = grey500) }
                            line.english?.let { if (it.isNotBlank()) Text(it, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        }
                    }
                }
            }
            TextButton(onClick = { vm.toggleTranscript() }) { Text(if (s.showTranscript) "Hide transcript" else "Show transcript") }
        }
    }
    Spacer(modifier = Modifier.height(8.dp))
    QuestionsView(exercise.questions ?: emptyList(), s.answers, s.result, onSelect = { qi, oi -> vm.setAnswer(qi, oi) })
}

// ── Dictation sentence UI ─────────────────────────────────
@Composable
private fun DictationView(s: ListeningState, vm: ListeningViewModel, onMic: (Int) -> Unit) {
    // Draws the dictation header and one sentence card, and returns without drawing when there is
    // no exercise.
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
    // take(1) means only index 0 is drawn, so playback, mic, input and result all use 0. Null
    // sentences end the view after the header, and an empty list draws no sentence card.
    sentences.forEachIndexed { i, sentence ->
        val result = s.result
        // The result item is looked up by the same index, and getOrNull leaves the card neutral
        // when the results list is shorter or missing.
        val resultItem = result?.results?.getOrNull(i)

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 2.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = when {
                    // A correct item tints green, any other checked item tints red, and an
                    // unchecked item keeps the plain surface.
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
                    // Both flags compare state indexes with this sentence, so a recording or
                    // transcription on another index does not change this card.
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
                        OutlinedButton(
                            onClick = { onMic(i) },
                            modifier = Modifier.height(32.dp),
                            colors = if (isRec) ButtonDefaults.outlinedButtonColors(
                                containerColor = Red500.copy(alpha = 0.15f),
                            ) else ButtonDefaults.outlinedButtonColors(),
                            contentPadding = PaddingValues(horizontal = 8.dp),
                        ) {
                            // Transcription takes priority, so "..." shows even if the recording
                            // index still points here.
                            Text(if (isTranscribing) "..." else if (isRec) "Stop" else "Record")
                        }
                    }

                    Spacer(Modifier.width(6.dp))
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
                    onValueChange = { vm.setDictInput(i, it) },
                    enabled = s.result == null,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(fontSize = 16.sp),
                    placeholder = { Text("Type what you hear") },
                    singleLine = true,
                )

                // Feedback
                if (resultItem != null && !resultItem.correct) {
                    Spacer(Modifier.height(4.dp))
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

// Lays out each question with its options, result colouring and, for wrong answers, the explanation.
@Composable
private fun QuestionsView(
    questions: List<ListeningQuestion>,
    answers: List<Int>,
    result: ListeningCheckResponse?,
    onSelect: (questionIndex: Int, optionIndex: Int) -> Unit,
) {
    // Each question takes the result at its own index, and getOrNull leaves unchecked questions
    // uncoloured.
    questions.forEachIndexed { qi, q ->
        val r = result?.results?.getOrNull(qi)
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = when {
                    // Card colour follows the question's result only, and without a result the
                    // plain surface is used.
                    r != null -> if (r.correct) Green500.copy(alpha = 0.08f)
                                 else Red500.copy(alpha = 0.08f)
                    else -> MaterialTheme.colorScheme.surface
                },
            ),
        ) {
            Column(Modifier.padding(10.dp)) {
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
                // Null options draw no choices for that question.
                q.options?.forEachIndexed { i, opt ->
                    val selected = answers.getOrElse(qi) { -1 } == i
                    // The correct option is marked only after a result exists, at the index held
                    // in q.correct.
                    val isCorrect = r != null && q.correct == i
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = when {
                            // Order matters here. The correct option turns green even if it was
                            // selected, a selected option turns red only when the question was
                            // judged wrong, and amber marks a selection before checking. For
                            // example, with correct 2 and pick 1, option 2 is green and option 1
                            // is red.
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
                            // Only the selected option gets a border, amber before checking and
                            // then green or red by the question's result.
                            BorderStroke(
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
                // The explanation shows only for wrongly answered questions that have explanation
                // text.
                if (r != null && !r.correct && !q.explanation.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(q.explanation, fontSize = 11.sp, color = Red600)
                }
            }
        }
    }
}

/**
 * Draws one option row with a letter label and the option text, plus pinyin when it is present.
 */
@Composable
private fun OptionContent(i: Int, opt: ListeningOption) {
    Row(
        Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            ('A' + i).toString(),
            fontSize = 12.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.width(20.dp),
        )
        Column {
            Text(opt.text, fontSize = 12.sp)
            // Blank pinyin is treated like null, so no empty second line is drawn.
            val pinyin = opt.pinyin?.takeIf { it.isNotBlank() }
            if (pinyin != null) {
                Text(
                    pinyin,
                    fontSize = 11.sp,
                    color = Grey500,
                )
            }
        }
    }
}
