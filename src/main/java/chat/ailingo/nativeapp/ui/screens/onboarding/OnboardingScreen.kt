/*
 * Runs first-time setup as a swipeable pager whose page index picks what to show, with the choices
 * held in remembered states inside OnboardingScreen. The level and goal choices, the fetched
 * Chinese names and the picked name all live in those states and are passed down to the page
 * composables and to handler objects, so every page reads and writes the same values. The name
 * list is fetched on the IO dispatcher only after the user asks for it. The finish button hands
 * the chosen level and goal to a background completion action and navigates to the dashboard
 * through its callback. The bottom row moves the same pager state back and forward.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.R
import chat.ailingo.nativeapp.ui.navigation.DashboardNavOptions
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private val OnboardingBackground = Color(0xFF0A0A14)

/**
 * Each tone's position must match its sound in TONE_SOUNDS, because the tone page reads the sound
 * by the same index; a fifth tone with no fifth sound would throw IndexOutOfBoundsException when
 * tapped.
 */
private val TONES = listOf(
    ToneInfo("mā", "妈", "mother", "👩", "1st tone: high and flat", Color(0xFFEF4444)),
    ToneInfo("má", "麻", "hemp", "🌿", "2nd tone: rising, like a question", Color(0xFFF59E0B)),
    ToneInfo("mǎ", "马", "horse", "🐴", "3rd tone: dips down, then up", Color(0xFF22C55E)),
    ToneInfo("mà", "骂", "scold", "😠", "4th tone: sharp and falling", Color(0xFF3B82F6)),
)
private val TONE_SOUNDS = listOf(R.raw.tone1_ma, R.raw.tone2_ma, R.raw.tone3_ma, R.raw.tone4_ma)

/**
 * The first string of each pair is the value kept in state and compared for selection; the second
 * is only the visible label. The defaults "beginner" and "conversation" below must equal one of
 * these first strings, or no row starts highlighted.
 */
private val LEVELS = listOf(
    "beginner" to "🌱 Beginner: I'm just starting",
    "intermediate" to "🌿 Intermediate: I know the basics",
    "advanced" to "🌳 Advanced: I can hold a conversation",
)
private val GOALS = listOf(
    "conversation" to "💬 Everyday conversation",
    "travel" to "✈️ Travel",
    "business" to "💼 Business",
    "exam" to "📝 HSK exam",
)

/** Onboarding pager: intro, features, tones, level, goal, Chinese name, finish. */
@Composable
fun OnboardingScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The `when` below handles pages 0 to 5 explicitly and sends every other index to the finish
    // page, so this count decides how many pages reach that branch.
    val pagerState = rememberPagerState(pageCount = PagerPageCount)
    val selectedLevel = remember { mutableStateOf("beginner") }
    val selectedGoal = remember { mutableStateOf("conversation") }
    val showChineseNamePrompt = remember { mutableStateOf(false) }
    // Each name is a loose map read by the keys "chinese", "pinyin" and "meaning"; a missing key
    // renders as an empty string.
    val names = remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    val namesLoading = remember { mutableStateOf(false) }
    val pickedName = remember { mutableStateOf("") }
    // Set when the finish button is tapped and not reset here, so the button stays disabled and
    // repeated taps cannot launch the completion again.
    val finishing = remember { mutableStateOf(false) }

    // The trailing Unit gives the lambda the type () -> Unit that Button's onClick needs; without
    // it the lambda would return the launched Job. The completion work runs on IO, and navigation
    // happens only through the callback handed to the action.
    val complete = {
        finishing.value = true
        val action = CompleteOnboarding(selectedLevel, selectedGoal, context) {
            navController.navigate("dashboard", DashboardNavOptions())
        }
        scope.launch(Dispatchers.IO) { with(action) { execute() } }
        Unit
    }

    // Keyed on the prompt flag, so the effect runs again whenever the flag flips. The isEmpty
    // check means showing the prompt again after names arrived does not fetch a second time.
    // namesLoading is set before the launch so the page shows the spinner at once instead of the
    // empty-list message. The inner launch is a child of the effect scope and is cancelled if the
    // key changes or the screen leaves composition.
    LaunchedEffect(showChineseNamePrompt.value) {
        if (showChineseNamePrompt.value && names.value.isEmpty()) {
            namesLoading.value = true
            launch(Dispatchers.IO) { generateChineseNames(names, namesLoading) }
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(OnboardingBackground)
            .padding(20.dp),
    ) {
        // weight(1f) lets the pager take all height left over after the navigation row.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                when (page) {
                    0 -> {
                        Text("🐉", fontSize = 64.sp)
                        PageTitle("Welcome to AILingo.chat")
                        PageText("Learn Mandarin with lessons, conversations and games, guided by Drago.")
                    }
                    1 -> {
                        PageTitle("What you can do")
                        // Visibility follows the settled page rather than composition. While page
                        // 1 is only partly swiped into view, its cards stay hidden, and they fade
                        // and slide in once it becomes current, again on every return to the page.
                        AnimatedVisibility(
                            visible = pagerState.currentPage == 1,
                            enter = fadeIn() + slideInVertically(initialOffsetY = featuresPageHalving),
                        ) {
                            Column {
                                with(FeaturesPageCardContent("📚", "Lessons", "A step-by-step path from your first words")) { invoke() }
                                with(FeaturesPageCardContent("💬", "Talk", "Chat with an AI tutor that corrects you")) { invoke() }
                                with(FeaturesPageCardContent("🔊", "Sound Lab", "Train your tones and tricky sounds")) { invoke() }
                                with(FeaturesPageCardContent("🃏", "Flashcards", "Review words right before you forget them")) { invoke() }
                            }
                        }
                    }
                    2 -> {
                        PageTitle("Mandarin has 4 tones")
                        PageText("Tap each one to hear how the tone changes the meaning.")
                        Spacer(Modifier.height(12.dp))
                        // The index i ties each tone row to its sound resource in TONE_SOUNDS.
                        TONES.forEachIndexed { i, tone ->
                            ToneRow(tone) { AudioPlayer.playRes(context, TONE_SOUNDS[i]) }
                        }
                    }
                    3 -> {
                        PageTitle("What's your level?")
                        LEVELS.forEach { (value, label) ->
                            ChoiceRow(label, selectedLevel.value == value) { LevelSelectedHandler(selectedLevel)(value) }
                        }
                    }
                    4 -> {
                        PageTitle("What's your goal?")
                        GOALS.forEach { (value, label) ->
                            ChoiceRow(label, selectedGoal.value == value) { GoalSelectedHandler(selectedGoal)(value) }
                        }
                    }
                    // The pick is shown at once by setting pickedName before the background call
                    // runs. Selection is matched on the Chinese text alone, so two suggestions
                    // with identical characters would both show as picked.
                    5 -> ChineseNamePage(showChineseNamePrompt, names, namesLoading, pickedName) { chinese, pinyin, meaning ->
                        pickedName.value = chinese
                        scope.launch(Dispatchers.IO) { pickChineseName(chinese, pinyin, meaning) }
                    }
                    else -> {
                        Text("🎉", fontSize = 64.sp)
                        PageTitle("You're all set!")
                        PageText("Your path is ready. Let's start learning.")
                        Spacer(Modifier.height(20.dp))
                        // The button stays disabled while finishing is true, so a slow completion
                        // cannot be started twice.
                        Button(
                            onClick = complete,
                            enabled = !finishing.value,
                            colors = ButtonDefaults.buttonColors(containerColor = Amber600),
                        ) { Text("Start learning") }
                    }
                }
            }
        }
        // Page dots and navigation
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Disabled on page 0, so it never asks the pager for page -1.
            TextButton(
                onClick = { scope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) } },
                enabled = pagerState.currentPage > 0,
            ) { Text("Back", color = Color.White) }
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.Center) {
                // One dot per pager page, with only the current page's dot drawn in amber.
                repeat(pagerState.pageCount) { i ->
                    Box(
                        Modifier
                            .padding(3.dp)
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(if (i == pagerState.currentPage) Amber600 else Color.White.copy(alpha = 0.3f)),
                    )
                }
            }
            // On the last page Next disappears and the finish button takes over. The fixed spacer
            // keeps the right side from collapsing, so the centred dots stay roughly in place.
            if (pagerState.currentPage < pagerState.pageCount - 1) {
                TextButton(onClick = { scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) } }) {
                    Text("Next", color = Color.White)
                }
            } else {
                Spacer(Modifier.width(64.dp))
            }
        }
    }
}

/**
 * PageTitle emits two children, the title and an 8 dp gap, into whatever column calls it.
 */
@Composable
private fun PageTitle(text: String) {
    Text(text, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun PageText(text: String) {
    Text(text, color = Color.White.copy(alpha = 0.7f), fontSize = 15.sp, textAlign = TextAlign.Center)
}

/**
 * The modifier order matters here. clip comes before background and clickable, so the tint and
 * ripple follow the rounded corners. The inner padding comes after clickable, so the whole padded
 * card is the tap target.
 */
@Composable
private fun ToneRow(tone: ToneInfo, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(tone.color.copy(alpha = 0.15f))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(tone.char, color = tone.color, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text("${tone.pinyin} · ${tone.meaning} ${tone.emoji}", color = Color.White, fontWeight = FontWeight.SemiBold)
            Text(tone.desc, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
        }
        Text("🔊", fontSize = 20.sp)
    }
}

/**
 * Selection is shown two ways, a bold label and an amber border; the same order of clip, border,
 * clickable and padding as ToneRow keeps the ripple inside the rounded outline.
 */
@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        label,
        color = Color.White,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(2.dp, if (selected) Amber600 else Color.White.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(16.dp),
    )
}

/**
 * Shows one of three states, checked in order, using early returns. Before the prompt it shows
 * only the generate button. While loading it shows a spinner. After that it lists the suggestions,
 * with a notice first when the list came back empty. The picked name is owned by the caller, so it
 * survives paging away and back.
 */
@Composable
private fun ChineseNamePage(
    showPrompt: MutableState<Boolean>,
    names: MutableState<List<Map<String, Any>>>,
    loading: MutableState<Boolean>,
    pickedName: MutableState<String>,
    onPick: (chinese: String, pinyin: String, meaning: String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    PageTitle("Your Chinese name")
    PageText("Get a Chinese name to use in class and conversations.")
    Spacer(Modifier.height(16.dp))
    // Clicking the button flips showPrompt, which restarts the caller's LaunchedEffect that starts
    // the fetch.
    if (!showPrompt.value) {
        Button(onClick = ShowChineseNamePromptHandler(showPrompt)) { Text("Generate my Chinese name") }
        return
    }
    if (loading.value) {
        CircularProgressIndicator(color = Color.White)
        return
    }
    // This notice shows only after loading has ended with no names, for example when generation
    // produced nothing.
    if (names.value.isEmpty()) {
        PageText("No names could be generated right now. You can get one later in your profile.")
    }
    names.value.forEach { name ->
        val chinese = name["chinese"]?.toString() ?: ""
        val pinyin = name["pinyin"]?.toString() ?: ""
        val meaning = name["meaning"]?.toString() ?: ""
        // A row shows as picked by comparing its Chinese text with the name the caller stored, not
        // by its position in the list.
        val picked = pickedName.value == chinese
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .border(2.dp, if (picked) Amber600 else Color.White.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(chinese, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(pinyin, color = Color.White.copy(alpha = 0.8f))
                Text(meaning, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
            }
            TextButton(onClick = PlayChineseNameAction(chinese, scope, context)) { Text("🔊") }
            TextButton(onClick = { onPick(chinese, pinyin, meaning) }) {
                Text(if (picked) "✓ Picked" else "Pick", color = Amber600)
            }
        }
    }
}
