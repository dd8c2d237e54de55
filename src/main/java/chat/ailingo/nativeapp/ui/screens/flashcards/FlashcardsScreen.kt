/*
 * Renders a flashcard study screen: deck statistics at the top, a tab row for the flip, quiz and
 * add modes, and the body of whichever mode is selected. All three modes share one
 * FlashcardsViewModel. They read its uiState (deck, counts, quiz questions, loading flags) and
 * call load, loadQuiz, reviewCard and bulkGenerate on it. The selected mode is a saved string
 * state that is handed to the tab click builders SwitchToFlipMode, SwitchToQuizMode and
 * SwitchToAddMode. Flip mode walks the deck with a saved index and turns a 3D card through
 * PremiumFlipCard and triggerFlip; quiz mode steps through questions on a timer; add mode asks the
 * view model to generate cards for a topic.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ui.components.StatCard
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.amber100
import chat.ailingo.nativeapp.ui.theme.blue100
import chat.ailingo.nativeapp.ui.theme.grey500
import chat.ailingo.nativeapp.ui.util.LocalWindowSizeClass
import chat.ailingo.nativeapp.ui.util.isCompact
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import chat.ailingo.nativeapp.ui.components.FlashcardsSkeleton
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Blue600
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Red500
import chat.ailingo.nativeapp.ui.theme.bodyText
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import chat.ailingo.nativeapp.ui.components.ChineseText
import chat.ailingo.nativeapp.ui.components.LoadingIndicator
import chat.ailingo.nativeapp.ui.components.PinyinText
import chat.ailingo.nativeapp.ui.theme.Amber100
import chat.ailingo.nativeapp.ui.theme.Amber800
import chat.ailingo.nativeapp.ui.theme.DarkCard
import chat.ailingo.nativeapp.ui.theme.Green500
import chat.ailingo.nativeapp.ui.theme.Grey100
import chat.ailingo.nativeapp.ui.theme.Grey900
import chat.ailingo.nativeapp.ui.theme.LocalIsDarkTheme
import chat.ailingo.nativeapp.ui.theme.Red600
import kotlinx.coroutines.delay
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
fun FlashcardsScreen() {
    // The viewModel() helper scopes the instance to the current ViewModelStoreOwner, so
    // recompositions and configuration changes get the same view model back rather than a new one
    // from the factory.
    val viewModel: FlashcardsViewModel = viewModel(factory = ViewModelFactory())
    // A single snapshot is read here and passed down, so the stats, the hint and the mode body all
    // draw from the same state in one recomposition.
    val uiState = viewModel.uiState
    // The MutableState object is kept, not just the delegate, so it can be passed to the tab
    // handlers. The string holds one of "flip", "quiz" or "add", and rememberSaveable keeps it
    // across configuration change and process recreation.
    val modeState = rememberSaveable { mutableStateOf("flip") }
    var mode by modeState

    // Keyed on Unit, so this runs once when the screen enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) {
        viewModel.load()
    }

    // This also fires on first composition, because mode starts as "flip", so entry triggers load
    // from both effects. After that, it reloads the deck each time the user comes back to flip
    // from quiz or add.
    LaunchedEffect(mode) {
        if (mode == "flip") {
            viewModel.load()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        val windowSizeClass = LocalWindowSizeClass.current
        // The size class picks the stats layout. Compact puts Total and Reviewed side by side with
        // Due centred on a second row; wider windows put all three in one row with equal weights.
        val isCompactLayout = windowSizeClass.isCompact
        // Computed but not applied to any layout
        val scrollModifier = if (isCompactLayout) {
            Modifier.fillMaxWidth()
        } else {
            Modifier.weight(1f)
        }
        if (isCompactLayout) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
            // Zero is shown as "None yet" and any other count as its number, for example 12
            // becomes "12".
            StatCard(
                icon = "📊",
                label = "Total",
                value = if (uiState.total == 0) "None yet" else uiState.total.toString(),
                modifier = Modifier.weight(1f),
                backgroundColor = amber100,
            )
            StatCard(
                icon = "✅",
                label = "Reviewed",
                value = if (uiState.reviewed == 0) "None yet" else uiState.reviewed.toString(),
                modifier = Modifier.weight(1f),
                backgroundColor = amber100,
            )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
            // A due count of zero reads "All done!". The 200 dp cap keeps this lone card from
            // stretching across the whole compact row.
            StatCard(
                icon = "🔔",
                label = "Due",
                value = if (uiState.due == 0) "All done!" else uiState.due.toString(),
                modifier = Modifier.widthIn(max = 200.dp),
                backgroundColor = blue100,
            )
            }
        } else {
            // In the wide layout every card has weight 1f, so each takes a third of the row after
            // the two 8 dp gaps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
            StatCard(
                icon = "📊",
                label = "Total",
                value = if (uiState.total == 0) "None yet" else uiState.total.toString(),
                modifier = Modifier.weight(1f),
                backgroundColor = amber100,
            )
            StatCard(
                icon = "✅",
                label = "Reviewed",
                value = if (uiState.reviewed == 0) "None yet" else uiState.reviewed.toString(),
                modifier = Modifier.weight(1f),
                backgroundColor = amber100,
            )
            StatCard(
                icon = "🔔",
                label = "Due",
                value = if (uiState.due == 0) "All done!" else uiState.due.toString(),
                modifier = Modifier.weight(1f),
                backgroundColor = blue100,
            )
            }
        }

        // The hint needs both counts at zero and loading finished, so it does not flash while the
        // first load is still pending and the counts are still zero.
        if (uiState.total == 0 && uiState.due == 0 && !uiState.isLoading) {
            Text(
                text = "Complete lessons to add flashcards",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                color = grey500,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(8.dp))
        }

        // The mode maps to the tab positions below: flip 0, quiz 1, add 2. Any other string falls
        // back to 0.
        ScrollableTabRow(
            selectedTabIndex = when (mode) {
                "add" -> 2
                "quiz" -> 1
                else -> 0
            },
            modifier = Modifier.fillMaxWidth(),
            edgePadding = 16.dp,
        ) {
            // SwitchToFlipMode is called during composition, on every recomposition, and its
            // return value is used as the click handler; it is not called on the click itself.
            Tab(
                selected = mode == "flip",
                onClick = SwitchToFlipMode(viewModel, modeState),
            ) { Text("Flip", modifier = Modifier.padding(vertical = 12.dp)) }
            Tab(
                selected = mode == "quiz",
                onClick = SwitchToQuizMode(viewModel, modeState),
            ) { Text("Quiz", modifier = Modifier.padding(vertical = 12.dp)) }
            // The add tab's builder gets only the mode state and not the view model, so switching
            // to add triggers no loading from here.
            Tab(
                selected = mode == "add",
                onClick = SwitchToAddMode(modeState),
            ) { Text("Add", modifier = Modifier.padding(vertical = 12.dp)) }
        }

        // There is no else branch, so a mode string other than the three shown leaves the area
        // under the tabs empty.
        when (mode) {
            "flip" -> FlipMode(uiState = uiState, viewModel = viewModel)
            "quiz" -> QuizMode(uiState = uiState, viewModel = viewModel)
            "add" -> AddCardMode(viewModel = viewModel)
        }
    }
}

@Composable
private fun FlipMode(
    uiState: FlashcardsUiState,
    viewModel: FlashcardsViewModel,
) {
    // This is read before the early returns; the flip button at the bottom uses it to narrow its
    // padding on compact windows.
    val windowSizeClass = LocalWindowSizeClass.current
    // While loading, the function returns before the saved state below is created, so those slots
    // leave composition. When loading ends, the index, the flip state and the direction start
    // again at 0, unflipped and CN→EN.
    if (uiState.isLoading) {
        FlashcardsSkeleton()
        return
    }

    // An empty deck also returns early, so the index and flip state are never created for it.
    if (uiState.deck.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🃏", fontSize = 48.sp)
                Text("No flashcards yet!", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Complete lessons to auto-generate, or add your own.",
                    color = Grey500,
                )
            }
        }
        return
    }

    // The index and the flip flag are kept as state objects so FlipDragHandler can change them
    // from the swipe gesture; the delegates below are used everywhere else.
    val currentIndexState = rememberSaveable { mutableIntStateOf(0) }
    var currentIndex by currentIndexState
    val flippedState = rememberSaveable { mutableStateOf(false) }
    var flipped by flippedState
    // When true, the front of the card shows the Chinese and the back the English; when false, the
    // sides are swapped.
    var chineseFirst by rememberSaveable { mutableStateOf(true) }  // CN→EN or EN→CN

    // getOrNull covers an index left past the end of a deck that shrank, for example index 5 with
    // 3 cards. In that case the whole flip UI is skipped and the index is not reset here.
    val card = uiState.deck.getOrNull(currentIndex) ?: return

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // ── Header — title + actions ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title group sits at the start of a SpaceBetween row, with the counter and the
            // direction toggle spread after it.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text("🃏", fontSize = 20.sp)
                Spacer(modifier = Modifier.width(6.dp))
                Text("Flashcards", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            // Count
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Amber600.copy(alpha = 0.15f),
            ) {
                // The position is shown one-based: index 0 in an 8-card deck reads "1/8".
                Text(
                    "${currentIndex + 1}/${uiState.deck.size}",
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    color = Amber600,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Direction toggle
            Surface(
                modifier = Modifier
                    .clickable { chineseFirst = !chineseFirst },
                shape = RoundedCornerShape(12.dp),
                color = Blue600.copy(alpha = 0.15f),
            ) {
                // Tapping changes only which language is on the front. The flipped flag stays as
                // it is, so a revealed card stays revealed with its content swapped.
                Text(
                    if (chineseFirst) "CN→EN" else "EN→CN",
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    color = Blue600,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // ── Progress dots ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // Each card gets one dot. The current dot is 12 dp and the others 6 dp; cards up to
            // and including the current one are amber and later ones use bodyText. With index 2,
            // dots 0 to 2 are amber, dot 2 is the large one, and the rest are plain.
            uiState.deck.forEachIndexed { i, _ ->
                Box(
                    modifier = Modifier
                        .padding(horizontal = 3.dp, vertical = 0.dp)
                        .size(if (i == currentIndex) 12.dp else 6.dp)
                        .clip(CircleShape)
                        .background(
                            if (i <= currentIndex) Amber600
                            else bodyText()
                        ),
                )
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        // ── Flip card ──
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A null Chinese becomes an empty string. The pointerInput block is keyed on uiState,
            // so it restarts with a fresh FlipDragHandler, and the current deck, whenever the
            // state changes.
            PremiumFlipCard(
                chinese = card.chinese ?: "",
                pinyin = card.pinyin,
                english = card.english,
                flipped = flipped,
                onFlip = { flipped = !flipped },
                chineseFirst = chineseFirst,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 280.dp, max = 440.dp)
                    .clickable { flipped = !flipped }
                    .pointerInput(uiState) {
                        // One swipe moves one card: the drag is summed and handed to
                        // FlipDragHandler when it ends (left = next, right = previous).
                        val onSwipe = FlipDragHandler(uiState, flippedState, currentIndexState)
                        // These live in the pointerInput block, not inside a single gesture.
                        // dragTotal is zeroed at each drag start, and lastChange keeps the latest
                        // event to hand over at the end.
                        var dragTotal = 0f
                        var lastChange: PointerInputChange? = null
                        // onDragEnd fires once per gesture, so however many move events arrive,
                        // the handler gets a single call with the summed distance.
                        detectHorizontalDragGestures(
                            onDragStart = { dragTotal = 0f },
                            onDragEnd = { lastChange?.let { onSwipe(it, dragTotal) } },
                        ) { change, dragAmount ->
                            lastChange = change
                            // The deltas are signed pixels with right as positive; for example
                            // moves of -60, -50 and -40 sum to -150, a leftward swipe.
                            dragTotal += dragAmount
                        }
                    },
            )
        }

        // ── Review rating buttons (visible once flipped) ──
        Column(
            modifier = Modifier.graphicsLayer { alpha = if (flipped) 1f else 0f },
            horizontalAlignment = Alignment.Start,
        ) {
            // An alpha of 0 only hides the drawing. The column keeps its space, so the card above
            // does not resize when the card is revealed; the buttons are enabled only once revealed.
            Spacer(modifier = Modifier.height(8.dp))
            // This prompt and the buttons below are drawn only when flipped, through the alpha in
            // graphicsLayer above.
            Text(
                "How well did you know this?",
                color = Grey500,
                fontSize = 12.sp,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // A card with no id is rated under an empty-string id.
                val id = card.id ?: ""
                // The four buttons send ratings 1, 3, 4 and 5. Each one rates the card, unflips it
                // and moves to the next card with wrap-around: index 7 in an 8-card deck goes to
                // (7 + 1) % 8 = 0.
                OutlinedButton(
                    enabled = flipped,
                    onClick = {
                        viewModel.reviewCard(id, 1)
                        flipped = false
                        currentIndex = (currentIndex + 1) % uiState.deck.size
                    },
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Red500,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text("😬 Hard", fontSize = 12.sp)
                }
                // OK sends rating 3. The view model receives the rating and the card id; how it is
                // stored is up to reviewCard.
                OutlinedButton(
                    enabled = flipped,
                    onClick = {
                        viewModel.reviewCard(id, 3)
                        flipped = false
                        currentIndex = (currentIndex + 1) % uiState.deck.size
                    },
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Amber600,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text("🤔 OK", fontSize = 12.sp)
                }
                // Good sends 4 and Easy below sends 5. Both use the same green, so only the label
                // tells them apart.
                OutlinedButton(
                    enabled = flipped,
                    onClick = {
                        viewModel.reviewCard(id, 4)
                        flipped = false
                        currentIndex = (currentIndex + 1) % uiState.deck.size
                    },
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Green600,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text("🙂 Good", fontSize = 12.sp)
                }
                OutlinedButton(
                    enabled = flipped,
                    onClick = {
                        viewModel.reviewCard(id, 5)
                        flipped = false
                        currentIndex = (currentIndex + 1) % uiState.deck.size
                    },
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Green600,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text("😎 Easy", fontSize = 12.sp)
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // ── Bottom controls: flip / audio / nav ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Prev
            IconButton(onClick = {
                currentIndex = (currentIndex - 1 + uiState.deck.size) % uiState.deck.size
                flipped = false
            }) {
                // The previous-card handler adds the deck size before the modulo so that index 0
                // wraps to the last card: (0 - 1 + 8) % 8 = 7, where a plain (0 - 1) % 8 would
                // give -1 in Kotlin.
                Text("◀", fontSize = 20.sp)
            }

            // Speak
            val context = LocalContext.current
            // This uses plain remember, not rememberSaveable, so the spinner state is lost on
            // recreation. It is true from the tap until the speech engine reports its init status.
            var speaking by remember { mutableStateOf(false) }
            // Each tap builds a new TextToSpeech engine inside a coroutine launched from a fresh
            // MainScope on the IO dispatcher. The init listener sets Simplified Chinese and queues
            // the card's Chinese text with QUEUE_FLUSH, which drops anything still queued on that
            // engine, and uses the card id as the utterance id.
            IconButton(onClick = {
                speaking = true
                MainScope().launch(Dispatchers.IO) {
                    // The variable is declared before it is assigned so the init listener can
                    // refer to the engine that the constructor returns.
                    var tts: TextToSpeech? = null
                    tts = TextToSpeech(context) { status ->
                        if (status == TextToSpeech.SUCCESS) {
                            tts?.language = Locale.SIMPLIFIED_CHINESE
                            tts?.speak(card.chinese ?: "", TextToSpeech.QUEUE_FLUSH, null, card.id)
                        }
                        // The flag is cleared for any init status, success or failure, once speech
                        // has been queued. It does not wait for the audio to finish.
                        speaking = false
                    }
                }
            }) {
                if (speaking) {
                    // While the engine starts, a 20 dp spinner takes the icon's place inside the
                    // same button.
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Default.VolumeUp, "Speak", tint = Amber600)
                }
            }

            // Flip button (center)
            Surface(
                modifier = Modifier.clickable { flipped = !flipped },
                shape = RoundedCornerShape(22.dp),
                color = Amber600.copy(alpha = 0.1f),
            ) {
                // Compact windows use 12 dp of side padding instead of 24 dp, so the four controls
                // still fit in one row.
                Row(
                    modifier = Modifier.padding(
                        horizontal = if (windowSizeClass.isCompact) 12.dp else 24.dp,
                        vertical = 12.dp,
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon and the label follow flipped: "Reveal" before the answer is shown
                    // and "Flip Back" after.
                    Text(if (!flipped) "👁" else "🔄", fontSize = 16.sp)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        if (!flipped) "Reveal" else "Flip Back",
                        color = Amber600, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // Next
            IconButton(onClick = {
                currentIndex = (currentIndex + 1) % uiState.deck.size
                flipped = false
            }) {
                // Next wraps with % size, so the last card is followed by the first. In a one-card
                // deck, prev and next both stay on index 0 and only unflip.
                Text("▶", fontSize = 20.sp)
            }
        }
    }
}

// Quiz mode: shows a loading state, an empty-state prompt, or the current question
// with its options, and reveals whether the chosen answer was right.
@Composable
private fun QuizMode(uiState: FlashcardsUiState, viewModel: FlashcardsViewModel) {
    // Each guard returns before any quiz state is created, so a reload that sets quizLoading drops
    // the index, score and answer, and the quiz starts again from question 1.
    if (uiState.quizLoading) { LoadingIndicator(); return }
    // With no questions, the only action is Retry, which calls loadQuiz again.
    if (uiState.quizQuestions.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("❓", fontSize = 48.sp); Spacer(Modifier.height(8.dp))
                Text("Need More Cards", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text("Add at least a few flashcards first.", color = Grey500)
                Spacer(Modifier.height(16.dp))
                Button(onClick = { viewModel.loadQuiz() }) { Text("Retry") }
            }
        }
        return
    }

    // The index, score, result flag and chosen answer are all saved, so a quiz in progress
    // survives rotation, as long as the loading and empty guards above do not take over.
    var currentIndex by rememberSaveable { mutableIntStateOf(0) }
    var score by rememberSaveable { mutableIntStateOf(0) }
    var showResult by rememberSaveable { mutableStateOf(false) }
    var selectedAnswer by rememberSaveable { mutableStateOf<String?>(null) }

    // If the index is past the end of the question list, nothing is drawn for the quiz.
    val question = uiState.quizQuestions.getOrNull(currentIndex) ?: return

    Column(
        modifier = Modifier.fillMaxSize().padding(14.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The counter is one-based: index 0 of 10 questions reads "1 / 10".
        Text("${currentIndex + 1} / ${uiState.quizQuestions.size}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(16.dp))

        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                ChineseText(text = question.chinese, fontSize = 36)
                // Pinyin is shown only when it is present and not blank.
                question.pinyin?.let { if (it.isNotBlank()) PinyinText(pinyin = it) }
                Spacer(Modifier.height(24.dp))
                Text("Select the correct English:", color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Medium)
            }
        }

        Spacer(Modifier.height(16.dp))

        val isDark = LocalIsDarkTheme.current
        // Options are matched by their English text against correctEnglish, and a null English
        // counts as an empty string. Two options with the same text would therefore both count as
        // correct.
        question.options.forEach { option ->
            val english = option.english ?: ""
            val isCorrect = english == question.correctEnglish

            // Before answering, every option is amber. After answering, the correct option turns
            // green, the chosen wrong option red, and the rest neutral. If the user picks option B
            // while C is correct, B is red, C is green, and A and D are grey.
            val bgColor = when {
                !showResult -> if (isDark) Amber800.copy(alpha = 0.2f) else Amber100
                isCorrect -> Green500.copy(alpha = 0.3f)
                english == selectedAnswer && !isCorrect -> Red500.copy(alpha = 0.3f)
                else -> if (isDark) DarkCard else Grey100
            }

            // Color.Unspecified after answering lets the text fall back to the card's own content
            // colour instead of the fixed pre-answer colours.
            val textColor = when {
                !showResult && isDark -> Color(0xFFEEEEEE)
                !showResult -> Grey900
                else -> Color.Unspecified
            }

            // The click is disabled once a result is shown, so each question takes exactly one
            // answer. The score rises only on a correct pick.
            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(enabled = !showResult) {
                    selectedAnswer = english; showResult = true
                    if (isCorrect) score++
                },
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = bgColor),
            ) {
                Text(english, modifier = Modifier.padding(16.dp),
                    color = textColor,
                    fontWeight = if (isCorrect && showResult) FontWeight.Bold else FontWeight.Normal)
            }
        }

        if (showResult) {
            // Keyed on showResult, so this runs once each time a result appears. After 1500 ms it
            // clears the result, which removes this block and its effect, then moves to the next
            // question. The last question keeps its result and the final score, and can't be
            // answered again.
            LaunchedEffect(showResult) {
                delay(1500)
                // The guard stops the advance on the last question; there, the result and the
                // score simply stay on screen.
                if (currentIndex < uiState.quizQuestions.size - 1) {
                    showResult = false; selectedAnswer = null
                    currentIndex++
                }
            }
            Spacer(Modifier.height(16.dp))
            // isLast is recomputed on each recomposition, so the score line appears only while the
            // last question's result is shown.
            val isLast = currentIndex == uiState.quizQuestions.size - 1
            val wasCorrect = selectedAnswer == question.correctEnglish
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = (if (wasCorrect) Green500 else Red500).copy(alpha = 0.1f))) {
                Text(
                    if (wasCorrect) "✅ Correct!" else "❌ Answer: ${question.correctEnglish}",
                    modifier = Modifier.padding(16.dp),
                    color = if (wasCorrect) Green600 else Red600,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The final score appears with the last question's result and stays.
            if (isLast) {
                Spacer(Modifier.height(8.dp))
                // For example, seven right out of ten questions reads "7/10 correct".
                Text("$score/${uiState.quizQuestions.size} correct", color = Grey500, fontSize = 14.sp)
            }
        }
    }
}

@Composable
private fun AddCardMode(viewModel: FlashcardsViewModel) {
    // Every field is saveable, including the in-progress flag, so after recreation the button can
    // still show "Generating..." until the callback passed to bulkGenerate runs.
    val topic = rememberSaveable { mutableStateOf("") }
    // The card count starts at 3 and is limited to the slider's range of 1 to 10.
    val count = rememberSaveable { mutableIntStateOf(3) }
    val isGenerating = rememberSaveable { mutableStateOf(false) }
    val result = rememberSaveable { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("➕ Add Flashcards", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("Enter a topic and the AI will generate flashcards for you.", color = Grey500, fontSize = 13.sp)

        OutlinedTextField(
            value = topic.value,
            onValueChange = { topic.value = it },
            label = { Text("Topic", fontSize = 12.sp) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        // Count slider
        Text("Number of cards: ${count.intValue}", fontWeight = FontWeight.Medium)
        // Eight steps across 1..10 give ten stops, one for each integer. toInt truncates, which
        // matches the stop values exactly when the thumb snaps to them.
        Slider(
            value = count.intValue.toFloat(),
            onValueChange = { count.intValue = it.toInt() },
            valueRange = 1f..10f,
            steps = 8,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text("1", color = Grey500, fontSize = 11.sp)
            Text("10", color = Grey500, fontSize = 11.sp)
        }

        // The click clears any earlier message and sets the busy flag, which also disables the
        // button. The topic is passed exactly as typed, and the flag is cleared only by the
        // callback.
        Button(
            onClick = {
                isGenerating.value = true
                result.value = null
                viewModel.bulkGenerate(topic.value, count.intValue) { message ->
                    isGenerating.value = false
                    // The message is shown as returned, in the green result card below, whatever
                    // its content.
                    result.value = message
                }
            },
            enabled = topic.value.isNotBlank() && !isGenerating.value,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(25.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Amber600),
        ) {
            // The busy label replaces the count label, so the count is not shown while a request
            // is running.
            if (isGenerating.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                    color = Color.White,
                )
                Spacer(Modifier.width(8.dp))
                Text("Generating...", color = Color.White, fontWeight = FontWeight.Bold)
            } else {
                Text("✨ Generate ${count.intValue} Cards", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }

        result.value?.let { msg ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Green500.copy(alpha = 0.1f)),
            ) {
                Text(
                    msg,
                    modifier = Modifier.padding(16.dp),
                    color = Green600,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        Spacer(Modifier.weight(1f))
        Text(
            "Tip: Try topics like 'food', 'travel', 'business', or 'classical poetry'",
            color = Grey500,
            fontSize = 11.sp,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
}

// Front-side state accessors for the premium flip card.
private fun isFrontShown(showFront: MutableState<Boolean>) = showFront.value
/**
 * Both helpers read or write the same state object that PremiumFlipCard remembers as showFront.
 */
private fun setFrontShown(showFront: MutableState<Boolean>, value: Boolean) { showFront.value = value }

// Rotates the card edge-on, swaps the visible side, then rotates it back.
private fun triggerFlip(
    scope: CoroutineScope,
    rotation: Animatable<Float, AnimationVector1D>,
    showFront: MutableState<Boolean>
) {
    // The flip runs in the scope passed in rather than in the caller's effect, so it still
    // finishes when that effect restarts halfway through.
    scope.launch {
        // The side is read before turning and swapped at 90°, when the card is edge-on and the
        // swap can't be seen. Each half takes 350 ms, so a full flip takes 700 ms.
        val front = isFrontShown(showFront)
        rotation.animateTo(90f, tween(durationMillis = 350, easing = EaseInOutCubic))
        setFrontShown(showFront, !front)
        rotation.animateTo(0f, tween(durationMillis = 350, easing = EaseInOutCubic))
    }
}

// The card of flip mode: turns (triggerFlip) whenever the side shown differs from flipped. The
// front holds the Chinese with its pinyin (the English when chineseFirst is off), the back the
// other side.
@Composable
private fun PremiumFlipCard(
    chinese: String,
    pinyin: String?,
    english: String?,
    flipped: Boolean,
    onFlip: () -> Unit,
    chineseFirst: Boolean,
    modifier: Modifier = Modifier,
) {
    // This scope belongs to the card's composition; triggerFlip launches into it so a turn
    // survives the restart of the LaunchedEffect below.
    val scope = rememberCoroutineScope()
    val rotation = remember { Animatable(0f) }
    // The front starts out shown. This uses plain remember, so after recreation the card comes
    // back front-up and the effect below turns it if flipped was saved as true.
    val showFront = remember { mutableStateOf(true) }
    val front = isFrontShown(showFront)
    // A turn is needed when the shown side disagrees with flipped, that is when front equals
    // flipped. If flipped becomes true while the front is shown, the card turns; at 90° front
    // becomes false, the effect reruns, false equals true fails, and no further turn starts.
    LaunchedEffect(flipped, front) {
        if (front == flipped) triggerFlip(scope, rotation, showFront)
    }
    Card(
        modifier = modifier.graphicsLayer {
            rotationY = rotation.value
            // The camera distance is scaled by screen density, so the perspective of the Y
            // rotation looks the same on different displays.
            cameraDistance = 12f * density
        },
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The Chinese side shows when front equals chineseFirst: front-up in CN→EN, or back-up
            // in EN→CN. Otherwise the English is shown.
            if (front == chineseFirst) {
                ChineseText(text = chinese, fontSize = 48)
                // Pinyin appears only under the Chinese and only when it is not null or blank.
                if (!pinyin.isNullOrBlank()) PinyinText(pinyin = pinyin)
            } else {
                // A null English is shown as an empty, centred line.
                Text(english ?: "", fontSize = 26.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            }
        }
    }
}
