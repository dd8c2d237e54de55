/*
 * Shows one lesson: a header, a Speak/Listen score line, buttons that open the Listen test dialog
 * and the Speak overlay, and a tab row that switches between five tab bodies, all fed from
 * LessonDetailViewModel's uiState. The screen loads the lesson from its route argument and watches
 * loading and progress to notice a lesson that becomes done during this visit. That leads to a
 * chain of steps: celebration dialog, then loadLessonIndex on the IO dispatcher with two state
 * holders, then an optional full-screen unlock reveal, then navigating back with completion flags.
 * The Listen test loads a quiz, lets the learner pick answers, submits them and saves a perfect
 * run. The Culture, Grammar and Cards tabs render optional LessonDetail fields, each with its own
 * fallback.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.model.LessonDetail
import chat.ailingo.nativeapp.data.model.LessonProgress
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.components.ErrorMessage
import chat.ailingo.nativeapp.ui.components.FullScreenAchievement
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The position in this list is the selectedTab value that the when at 143 maps to a tab body, so
 * reordering or adding a tab means changing both places; index 4 and anything above it fall to
 * DialogueTab.
 */
private val LESSON_TABS = listOf("📚 Study", "🌍 Culture", "📝 Grammar", "🃏 Cards", "💬 Dialog")

/** Done when marked completed, or when both the Speak ("test") and Listen ("quiz") runs are all correct. */
private fun lessonDone(p: LessonProgress?): Boolean =
    p != null && (p.completed || (p.testTotal > 0 && p.testCorrect >= p.testTotal && p.quizTotal > 0 && p.quizCorrect >= p.quizTotal))

/**
 * Route body of "lesson/{lessonId}". Going back hands "completedLessonId" and
 * "lessonWasJustCompleted" to the lessons path when the lesson was completed on this visit.
 */
@Composable
fun LessonScreen(
    isAuthenticated: Boolean,
    navController: NavHostController,
    tokenManager: TokenManager?,
    authRepository: AuthRepository?,
) {
    // Read once: while the screen leaves, the current entry is already the previous one.
    @Suppress("DEPRECATION")
    val lessonId = remember { navController.currentBackStackEntry?.arguments?.get("lessonId")?.toString() ?: "" }
    // viewModel() returns the instance already stored for the current owner, so the factory built
    // here is only used the first time and the state survives recomposition.
    val viewModel: LessonDetailViewModel = viewModel(factory = ViewModelFactory())
    val uiState = viewModel.uiState
    val scope = rememberCoroutineScope()
    // Starts on Study (index 0); since it is only remembered, the choice resets when this screen
    // leaves composition.
    var selectedTab by remember { mutableIntStateOf(0) }
    var showListenTest by remember { mutableStateOf(false) }
    var showSpeakTest by remember { mutableStateOf(false) }
    // Completion state when the lesson first loaded (null until then), and whether it was
    // completed during this visit.
    var wasDone by remember { mutableStateOf<Boolean?>(null) }
    var justCompleted by remember { mutableStateOf(false) }
    var showCelebration by remember { mutableStateOf(false) }
    // These are kept as state holder objects rather than delegated vars so they can be handed as
    // they are to loadLessonIndex and read at 165.
    val completedLessonOrder = remember { mutableIntStateOf(0) }
    val showUnlockReveal = remember { mutableStateOf(false) }

    // The flags are written to the previous entry's savedStateHandle before popping, so the
    // lessons screen can read them when it resumes; with no previous entry nothing is written, but
    // the pop still runs.
    val onNavigateBack: (String, Boolean) -> Unit = { id, didComplete ->
        if (didComplete) {
            navController.previousBackStackEntry?.savedStateHandle?.let { handle ->
                handle["completedLessonId"] = id
                handle["lessonWasJustCompleted"] = true
            }
        }
        navController.popBackStack()
    }

    // Keyed on lessonId, which is remembered, so this loads once each time the screen enters
    // composition.
    LaunchedEffect(lessonId) { viewModel.load(lessonId) }
    // Reruns whenever the loading flag or the progress changes. Example: the lesson loads at 3/5
    // Speak, so wasDone becomes false; a later perfect save makes lessonDone true, which sets
    // justCompleted and shows the celebration. A lesson that is already done on first load sets
    // wasDone to true and never celebrates.
    LaunchedEffect(uiState.isLoading, uiState.progress) {
        // The baseline is only fixed once a lesson is present, so an error or a spinner state
        // cannot set wasDone.
        if (uiState.isLoading || uiState.lesson == null) return@LaunchedEffect
        val done = lessonDone(uiState.progress)
        if (wasDone == null) {
            wasDone = done
        } else if (done && wasDone == false && !justCompleted) {
            justCompleted = true
            showCelebration = true
        }
    }
    // The system back gesture takes the same path as the on-screen Back button, so the completion
    // flags are passed on either way.
    BackHandler { onNavigateBack(lessonId, justCompleted) }

    val lesson = uiState.lesson
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { onNavigateBack(lessonId, justCompleted) }) { Text("← Back") }
            Column(modifier = Modifier.weight(1f)) {
                // trim drops the leading space when there is no emoji; with neither emoji nor
                // title the text is empty.
                Text("${lesson?.emoji ?: ""} ${lesson?.title ?: ""}".trim(), fontWeight = FontWeight.Bold, fontSize = 18.sp)
                lesson?.titleCn?.let { Text(it, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
        }
        when {
            // A loaded lesson wins even if an error is also set; the error shows only without a
            // lesson, and the spinner covers the rest, including the time before the first load.
            lesson != null -> {
                val progress = uiState.progress
                // A null progress shows 0/0 for both runs, and the Completed mark uses the same
                // lessonDone rule as the celebration.
                Text(
                    "🎤 Speak ${progress?.testCorrect ?: 0}/${progress?.testTotal ?: 0}   🎧 Listen ${progress?.quizCorrect ?: 0}/${progress?.quizTotal ?: 0}" +
                        if (lessonDone(progress)) "   ✅ Completed" else "",
                    fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { showListenTest = true }, modifier = Modifier.weight(1f)) { Text("🎧 Listen test") }
                    Button(onClick = { showSpeakTest = true }, modifier = Modifier.weight(1f)) { Text("🎤 Speak test") }
                }
                ScrollableTabRow(selectedTabIndex = selectedTab, edgePadding = 8.dp) {
                    LESSON_TABS.forEachIndexed { i, title ->
                        Tab(selected = selectedTab == i, onClick = { selectedTab = i }, text = { Text(title) })
                    }
                }
                // weight(1f) gives the tab body whatever height the column has left below the tab
                // row.
                Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    when (selectedTab) {
                        0 -> StudyTab(lesson, viewModel)
                        1 -> CultureTab(lesson)
                        2 -> GrammarTab(lesson)
                        3 -> CardsTab(lesson)
                        else -> DialogueTab(lesson)
                    }
                }
            }
            // Retry calls the same load with the same id as the first attempt.
            uiState.error != null -> ErrorMessage(message = uiState.error, onRetry = { viewModel.load(lessonId) })
            else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }
    }

    // These are drawn after the Column so they sit over it; the Speak overlay needs the lesson,
    // but the Listen test does not.
    if (showListenTest) ListenTest(viewModel, onClose = { showListenTest = false })
    if (showSpeakTest && lesson != null) SpeakQuizOverlay(lesson, viewModel, onClose = { showSpeakTest = false })
    if (showCelebration) {
        // Dismissing hides the dialog first, then runs loadLessonIndex on the IO dispatcher with
        // the back callback and the two holders that drive the reveal below.
        CelebrationDialog(lesson?.title ?: "", onDismiss = CelebrationDismissAction {
            showCelebration = false
            scope.launch(Dispatchers.IO) { loadLessonIndex(lessonId, onNavigateBack, completedLessonOrder, showUnlockReveal) }
        })
    }
    // Dismissing the reveal always navigates back with didComplete true, whatever justCompleted
    // holds.
    if (showUnlockReveal.value) {
        FullScreenAchievement(completedLessonOrder.intValue, lesson?.title ?: "", showUnlockText = true, onDismiss = {
            showUnlockReveal.value = false
            onNavigateBack(lessonId, true)
        })
    }
}

/** Listen test: hear each phrase and pick its English meaning, then submit for a score. */
@Composable
private fun ListenTest(viewModel: LessonDetailViewModel, onClose: () -> Unit) {
    val uiState = viewModel.uiState
    val scope = rememberCoroutineScope()
    val quiz = uiState.quiz
    val result = uiState.quizResult
    // The submit records the score; a perfect run is saved as such. A result left from an
    // earlier opening is not saved again.
    val earlierResult = remember { uiState.quizResult }
    // The Unit key loads a fresh quiz each time the dialog opens.
    LaunchedEffect(Unit) { viewModel.loadQuiz() }
    // This only fires when result changes. Example: 5/5 with total 5 invokes the save action at
    // once with 5; 4/5, or a total of 0, saves nothing.
    LaunchedEffect(result) {
        if (result == null || result === earlierResult) return@LaunchedEffect
        if (result.total > 0 && result.correct >= result.total) SaveQuizProgressAction(scope, viewModel, result.total)()
    }
    // Turning off the platform default width lets the Surface fill the whole screen instead of a
    // narrow dialog.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                Text("🎧 Listen test", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                if (uiState.quizLoading) CircularProgressIndicator()
                quiz?.questions?.forEachIndexed { n, q ->
                    val options = remember(q) { (q.distractors + q.correctEnglish).shuffled() }
                    // Grades are matched by phraseIndex, not by position in the list; the value is
                    // null until a result exists.
                    val graded = result?.results?.firstOrNull { it.phraseIndex == q.phraseIndex }
                    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), shape = RoundedCornerShape(12.dp)) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("${n + 1}.", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                PhrasePlayButton(q.phraseChinese)
                            }
                            // The written phrase and pinyin stay hidden until the question is
                            // graded.
                            if (graded != null) Text("${q.phraseChinese}  ${q.phrasePinyin}")
                            options.forEach { opt ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().clickable(enabled = result == null) { viewModel.selectAnswer(q.phraseIndex, opt) },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    RadioButton(
                                        selected = uiState.selectedAnswers[q.phraseIndex] == opt,
                                        onClick = { viewModel.selectAnswer(q.phraseIndex, opt) },
                                        enabled = result == null,
                                    )
                                    Text(opt)
                                }
                            }
                            if (graded != null) {
                                // A wrong answer shows the result's correctAnswer, falling back to
                                // the question's own correctEnglish.
                                Text(if (graded.correct) "✅ Correct" else "❌ ${graded.correctAnswer ?: q.correctEnglish}")
                            }
                        }
                    }
                }
                if (result != null) {
                    // toInt truncates, so 66.7 shows as 66%.
                    Text("Score: ${result.correct}/${result.total} (${result.pct.toInt()}%)", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // passed comes from the result and is separate from the perfect-run rule used
                    // for saving.
                    Text(if (result.passed) "🎉 Passed!" else "Keep practising and try again.")
                }
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (result == null) {
                        // Submit needs a loaded quiz and at least one picked answer; not every
                        // question has to be answered.
                        Button(onClick = { viewModel.submitQuiz() }, enabled = quiz != null && uiState.selectedAnswers.isNotEmpty()) { Text("Submit") }
                    } else {
                        // Submit comes back only after result is null again.
                        OutlinedButton(onClick = { viewModel.loadQuiz() }) { Text("🔄 Try again") }
                    }
                    TextButton(onClick = onClose) { Text("Close") }
                }
            }
        }
    }
}

/** Culture tab: the culture card and the lesson's cultural notes. */
@Composable
private fun CultureTab(lesson: LessonDetail) {
    val card = lesson.cultureCard
    // One flag for the single card; it resets whenever another tab is chosen, because this tab
    // then leaves composition.
    var showAnswer by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (card != null) {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    card.title?.let { Text(it, fontWeight = FontWeight.Bold, fontSize = 18.sp) }
                    card.text?.let { Text(it) }
                    // The question block shows only when a question exists; if the answer is null,
                    // pressing Show answer leaves the space empty.
                    card.question?.let { q ->
                        Spacer(Modifier.height(8.dp))
                        Text("❓ $q", fontWeight = FontWeight.SemiBold)
                        if (showAnswer) card.answer?.let { Text(it) }
                        else TextButton(onClick = { showAnswer = true }) { Text("Show answer") }
                    }
                }
            }
        }
        lesson.culturalNotes?.let { Text(it) }
        // The fallback shows only when both are missing; a card whose fields are all null still
        // counts and draws an empty card.
        if (card == null && lesson.culturalNotes == null) Text("No culture notes for this lesson")
    }
}

/** Grammar tab: key grammar points, grammar sections and drills. */
@Composable
private fun GrammarTab(lesson: LessonDetail) {
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        lesson.keyGrammar.orEmpty().forEach { g ->
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(g.point, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    g.pattern?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                    g.explanation?.let { Text(it) }
                    g.example?.let { Text("e.g. $it", fontSize = 14.sp) }
                    // An example comes as text or as {chinese, pinyin, english}.
                    g.examples.orEmpty().forEach { Text("• ${(it as? Map<*, *>)?.values?.joinToString("  ") ?: it}", fontSize = 14.sp) }
                }
            }
        }
        lesson.grammarSections.orEmpty().forEach { Text(it) }
        // Each drill's reveal flag is keyed by its index, so drills keep separate answers.
        lesson.grammarDrills.orEmpty().forEachIndexed { i, d ->
            var showAnswer by remember(i) { mutableStateOf(false) }
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    d.instruction?.let { Text(it, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    // A blank question falls back to sentence, and then to an empty line.
                    Text(d.question.ifBlank { d.sentence ?: "" }, fontWeight = FontWeight.SemiBold)
                    d.options?.let { Text(it.joinToString("  /  ")) }
                    d.words?.let { Text(it.joinToString("  ")) }
                    d.hint?.let { Text("💡 $it", fontSize = 13.sp) }
                    // Without an answer, the answer is rebuilt from correctOrder as indices into
                    // words, joined with no separator: words ["A","B","C"] with order [2,0] gives
                    // "CA"; indices out of range are dropped.
                    if (showAnswer) Text("✅ ${d.answer ?: d.correctOrder?.mapNotNull { d.words?.getOrNull(it) }?.joinToString("") ?: ""}")
                    else TextButton(onClick = { showAnswer = true }) { Text("Show answer") }
                }
            }
        }
        // The fallback needs all three lists to be null or empty.
        if (lesson.keyGrammar.isNullOrEmpty() && lesson.grammarSections.isNullOrEmpty() && lesson.grammarDrills.isNullOrEmpty()) {
            Text("No grammar notes for this lesson")
        }
    }
}

/** Cards tab: the lesson's phrases as cards; tap one to turn it over. */
@Composable
private fun CardsTab(lesson: LessonDetail) {
    // The LazyColumn composes only the cards in view, so a flipped card can reset after scrolling
    // out and back.
    LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(lesson.phrases.orEmpty()) { phrase ->
            var flipped by remember(phrase) { mutableStateOf(false) }
            // A tap toggles between the front, which shows the Chinese, and the back, which shows
            // the pinyin and English.
            Card(modifier = Modifier.fillMaxWidth().clickable { flipped = !flipped }, shape = RoundedCornerShape(12.dp)) {
                Column(modifier = Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    if (!flipped) {
                        Text(phrase.chinese, fontSize = 24.sp)
                    } else {
                        Text(phrase.pinyin, color = MaterialTheme.colorScheme.primary)
                        Text(phrase.english, fontSize = 18.sp)
                    }
                }
            }
        }
    }
}
