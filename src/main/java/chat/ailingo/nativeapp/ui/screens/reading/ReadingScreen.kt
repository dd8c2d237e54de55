/*
 * Builds the reading feature's two Compose screens: a story list with filters, reading stats and a
 * custom-story generator, and a reader that shows one story line by line with optional pinyin and
 * English. Both screens get their view model through ViewModelFactory, start loading from a
 * LaunchedEffect, and redraw from the view model's uiState. Every user action goes back to the
 * view model as a method call or a property write. In the reader, the scroll offset becomes a
 * percent that is pushed to the view model and read back from uiState to drive the progress bar,
 * the complete button and the celebration overlay. Story text may carry <w> tags around words; the
 * reader pairs those words by position with <w>-tagged pinyin to colour each character by tone,
 * and strips tags before text is spoken or shown plainly.
 */
package chat.ailingo.nativeapp.ui.screens.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.data.model.StorySummary
import chat.ailingo.nativeapp.ui.components.ErrorMessage
import chat.ailingo.nativeapp.ui.components.LoadingIndicator
import chat.ailingo.nativeapp.ui.components.PlanGateOverlay
import chat.ailingo.nativeapp.ui.components.TappableChineseText
import chat.ailingo.nativeapp.ui.components.getToneColor
import chat.ailingo.nativeapp.ui.components.parsePinyinSyllables
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.blue500
import chat.ailingo.nativeapp.ui.theme.blue600
import chat.ailingo.nativeapp.ui.theme.green600
import chat.ailingo.nativeapp.ui.theme.grey500
import chat.ailingo.nativeapp.ui.theme.grey600
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReadingScreen(
    onNavigateToStory: (String) -> Unit,
    onNavigateToPlans: () -> Unit = {},
) {
    // Comes from the Compose viewModel() helper, so it is scoped to the current
    // ViewModelStoreOwner and survives recomposition; ViewModelFactory is asked to build one only
    // when that owner has none yet.
    val viewModel: ReadingViewModel = viewModel(factory = ViewModelFactory())
    val uiState = viewModel.uiState
    val context = LocalContext.current

    // Keyed on Unit, so load() runs once each time the screen enters composition, not on every
    // recomposition; the error view's retry calls the same method.
    LaunchedEffect(Unit) { viewModel.load() }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Exactly one of three states is shown: loading wins over an error, and the list appears
        // only when neither is set.
        if (uiState.isLoading) {
            LoadingIndicator()
        } else if (uiState.error != null) {
            ErrorMessage(
                message = uiState.error,
                onRetry = { viewModel.load() },
            )
        } else {
            // All list content is one LazyColumn: fixed items for the header, stats, filters and
            // generator, then one item per entry of filteredStories. A story card navigates only
            // when its id is non-null, so tapping a card without an id does nothing.
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Header
                item {
                    Text(
                        "Reading",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                }

                item {
                    Text("Graded stories", color = grey500, fontSize = 14.sp)
                }

                // Reading pattern: loading, level suggestion, weekly stats, completions
                item {
                    // Each part appears on its own: the spinner while readingPattern is loading,
                    // the banner only with a non-null suggestion, the weekly bar only with
                    // non-null stats, and the streak card only when at least one story is
                    // completed.
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        if (uiState.readingPattern.isLoading) {
                            CardContainer {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(14.dp),
                                        strokeWidth = 2.dp,
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text("Loading reading patterns...", color = grey500, fontSize = 13.sp)
                                }
                            }
                        }

                        // The banner stays while levelSuggestion is non-null, so whether it hides
                        // after a tap depends on what dismissSuggestion does to that field.
                        uiState.readingPattern.levelSuggestion?.let { suggestion ->
                            LevelSuggestionBanner(
                                suggestion = suggestion,
                                onDismiss = viewModel::dismissSuggestion,
                            )
                        }

                        uiState.readingPattern.stats?.let { stats ->
                            WeeklyStatsBar(stats)
                        }

                        // Uses the list-level stats, not readingPattern.stats, so this count and
                        // the weekly bar's completed count can differ.
                        if (uiState.stats.completed > 0) {
                            CardContainer {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(
                                        Icons.Default.Star,
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp),
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    Text(
                                        "Great consistency! ${uiState.stats.completed} stories completed.",
                                        fontSize = 13.sp,
                                        color = blue500,
                                    )
                                }
                            }
                        }
                    }
                }

                // Filters
                item {
                    // The bar gets the current values and reports changes through the two
                    // view-model setters; it keeps no selection state of its own.
                    FilterBar(
                        stats = uiState.stats,
                        filterStatus = uiState.filterStatus,
                        filterLevel = uiState.selectedLevel,
                        onStatusChange = viewModel::setFilterStatus,
                        onLevelChange = viewModel::setSelectedLevel,
                    )
                }

                // Generate a custom story; PlanGateOverlay covers it for plans without "customStories".
                item {
                    // Box children draw in declaration order, so the gate, declared second and
                    // sized to the card by matchParentSize, sits on top of the generator card.
                    Box {
                        GenerateStoryCard(uiState = uiState, viewModel = viewModel)
                        PlanGateOverlay(
                            feature = "customStories",
                            label = "Custom Stories",
                            onNavigateToPlans = onNavigateToPlans,
                            modifier = Modifier.matchParentSize(),
                        )
                    }
                }

                // Empty state
                if (uiState.filteredStories.isEmpty() && !uiState.isLoading) {
                    // Inside this else branch isLoading is already false, so the message depends
                    // only on filteredStories being empty, whether from no data or from filters
                    // that match nothing.
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center,
                        ) {
                            Text("No stories yet", fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                            Spacer(Modifier.height(4.dp))
                            Text("Try adjusting filters to discover more stories.", color = grey500, fontSize = 14.sp)
                        }
                    }
                }

                // Story cards
                items(uiState.filteredStories) { story ->
                    StoryCard(
                        story = story,
                        onClick = { story.id?.let(onNavigateToStory) },
                    )
                }
            }
        }
    }
}

@Composable
private fun CardContainer(content: @Composable ColumnScope.() -> Unit) {
    // Shared wrapper for the small info cards: full width, 12 dp rounded corners and 12 dp inner
    // padding, with the caller's content laid out as a Column.
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(modifier = Modifier.padding(12.dp), content = content)
    }
}

@Composable
private fun LevelSuggestionBanner(suggestion: String, onDismiss: () -> Unit) {
    CardContainer {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the message all width left after the dismiss button, so long
            // suggestions wrap instead of pushing the button off the row.
            Text(suggestion, modifier = Modifier.weight(1f), fontSize = 13.sp, color = blue600)
            TextButton(onClick = onDismiss) { Text("✕") }
        }
    }
}

@Composable
private fun WeeklyStatsBar(stats: ReadingStats) {
    CardContainer {
        // For example, total 5 and completed 2 render as "This week: 5 stories · 2 completed".
        Text("This week: ${stats.total} stories · ${stats.completed} completed", fontSize = 13.sp, color = grey600)
    }
}

@Composable
private fun FilterBar(
    stats: ReadingStats,
    filterStatus: String,
    filterLevel: String,
    onStatusChange: (String) -> Unit,
    onLevelChange: (String) -> Unit,
) {
    // Horizontal scroll keeps all four chips reachable when their labels are wider than the
    // screen. The All chip is selected only when status is "all" and no level is set, and tapping
    // it resets both.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The list carries no read status, so "all" is the one status there is.
        FilterChip(
            selected = filterStatus == "all" && filterLevel.isBlank(),
            onClick = { onStatusChange("all"); onLevelChange("") },
            label = { Text("All (${stats.total})") },
        )
        // Level keys are lowercase and must match the keys of stats.byLevel; a missing key shows
        // 0. For example, "intermediate" with byLevel["intermediate"] = 4 is labelled
        // "Intermediate (4)". Picking a level changes only the level, leaving filterStatus as it
        // was.
        listOf("beginner", "intermediate", "advanced").forEach { level ->
            FilterChip(
                selected = filterLevel == level,
                onClick = { onLevelChange(level) },
                label = { Text("${level.replaceFirstChar { it.uppercase() }} (${stats.byLevel[level] ?: 0})") },
            )
        }
    }
}

@Composable
private fun StoryCard(story: StorySummary, onClick: () -> Unit) {
    // The whole card is the click target; what it shows comes from ReadingStoryCardContent.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
    ) {
        ReadingStoryCardContent(story)
    }
}

@Composable
private fun GenerateStoryCard(uiState: ReadingUiState, viewModel: ReadingViewModel) {
    // Every control here reads from uiState and writes through view-model setters, so the topic,
    // chosen level, menu visibility and result text are kept only by the view model.
    CardContainer {
        Text("✨ Create a story", fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = uiState.genTopic,
            onValueChange = viewModel::setGenTopic,
            label = { Text("Topic") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box {
                // The button shows the current genLevel; the menu opens and closes only through
                // showLevelMenu in uiState, and each item hands its lowercase level to
                // setGenLevel.
                OutlinedButton(onClick = { viewModel.setShowLevelMenu(true) }) { Text(uiState.genLevel) }
                DropdownMenu(
                    expanded = uiState.showLevelMenu,
                    onDismissRequest = { viewModel.setShowLevelMenu(false) },
                ) {
                    listOf("beginner", "intermediate", "advanced").forEach { level ->
                        DropdownMenuItem(text = { Text(level) }, onClick = { viewModel.setGenLevel(level) })
                    }
                }
            }
            Spacer(Modifier.width(8.dp))
            // Disabled while a generation is running and while the topic is empty or whitespace,
            // so this button cannot call generateStory in those cases.
            Button(
                onClick = { viewModel.generateStory() },
                enabled = !uiState.genLoading && uiState.genTopic.isNotBlank(),
            ) { Text("Generate") }
        }
        // genResult is shown as given under the controls; an empty or blank value hides the line.
        if (uiState.genResult.isNotBlank()) {
            Text(uiState.genResult, fontSize = 13.sp, color = grey500)
        }
    }
}

// ─── Detail Screen ──────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReadingDetailScreen(
    storyId: String,
    onNavigateBack: () -> Unit,
) {
    // Obtained the same way as the list screen's view model, through ViewModelFactory and the
    // Compose viewModel() helper.
    val viewModel: ReadingDetailViewModel = viewModel(factory = ViewModelFactory())
    val uiState = viewModel.uiState
    val context = LocalContext.current

    // Keyed on storyId, so a new id cancels the running effect and loads the new story, while
    // recomposition with the same id does not reload.
    LaunchedEffect(storyId) { viewModel.load(storyId) }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(uiState.story?.title ?: "Story", maxLines = 1) },
            navigationIcon = {
                IconButton(onClick = onNavigateBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                }
            },
        )

        // Loading takes precedence; a finished load with no story shows the not-found text, and
        // only a non-null story reaches the reader.
        if (uiState.isLoading) {
            LoadingIndicator(Modifier.fillMaxSize())
        } else if (uiState.story == null) {
            Box(
                modifier = Modifier.fillMaxSize().padding(32.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("Story not found", color = grey500)
            }
        } else {
            val story = uiState.story
            val scrollState = rememberScrollState()

            // Track scroll percentage
            val contentScrollPct by remember(scrollState.value, scrollState.maxValue) {
                // Converts the scroll offset to a whole percent. For example, an offset of 450
                // with a maximum of 900 gives 50. maxValue is 0 when the content fits without
                // scrolling, so all of it is in view and 100 is reported. The result is capped at
                // 100.
                derivedStateOf {
                    if (scrollState.maxValue == 0) 100
                    else ((scrollState.value.toFloat() / scrollState.maxValue) * 100).toInt().coerceAtMost(100)
                }
            }
            // The locally computed percent is handed to the view model, and the bar and complete
            // button below read uiState.scrollPct, so they show whatever value the view model
            // stores. The effect restarts only when the whole-number percent changes, not on every
            // pixel of scrolling.
            LaunchedEffect(contentScrollPct) {
                viewModel.setScrollPct(contentScrollPct)
            }

            Column(modifier = Modifier.fillMaxSize()) {
                // Scrollable content
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(scrollState)
                        .padding(horizontal = 16.dp),
                ) {
                    // Header
                    Spacer(Modifier.height(8.dp))
                    Text(
                        story.title ?: "",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    if (!story.titleCn.isNullOrBlank()) {
                        TappableChineseText(
                            text = story.titleCn,
                            fontSize = 16.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }

                    Spacer(Modifier.height(8.dp))

                    // Progress bar
                    val scrollProgress = (uiState.scrollPct / 100f).coerceIn(0f, 1f)
                    // uiState.scrollPct is divided by 100 and clamped to 0..1, so out-of-range
                    // values cannot overfill the bar. At 85 the bar is 0.85 full and uses blue600;
                    // from 90 up it uses green600.
                    LinearProgressIndicator(
                        progress = scrollProgress,
                        modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)),
                        color = if (uiState.scrollPct >= 90) green600 else blue600,
                        trackColor = Color(0xFFF1F5F9),
                    )

                    Spacer(Modifier.height(8.dp))

                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Level badge
                        val levelColor = when (story.level) {
                            "advanced" -> Color(0xFFFFCDD2)
                            "intermediate" -> Color(0xFFFFF9C4)
                            else -> Color(0xFFC8E6C9)
                        }
                        // Only "advanced" and "intermediate" get their own badge colour; any other
                        // level, including null, uses the last colour. The label is the level in
                        // upper case, or empty when level is null.
                        Surface(shape = RoundedCornerShape(8.dp), color = levelColor) {
                            Text(
                                text = story.level?.uppercase() ?: "",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }

                        // Word count
                        Text("${story.wordCount} words", color = grey500, fontSize = 12.sp)

                        // Pinyin toggle
                        OutlinedButton(onClick = { viewModel.showPinyin = !viewModel.showPinyin }) {
                            // The toggle flips showPinyin on the view model directly rather than
                            // through uiState; this label and RenderStoryContent both read that
                            // same property, as does the English toggle with showEnglish.
                            Text("拼 Pinyin ${if (viewModel.showPinyin) "ON" else "OFF"}", fontSize = 12.sp)
                        }

                        // English toggle
                        OutlinedButton(onClick = { viewModel.showEnglish = !viewModel.showEnglish }) {
                            Text("EN ${if (viewModel.showEnglish) "ON" else "OFF"}", fontSize = 12.sp)
                        }

                        // TTS button
                        OutlinedButton(
                            onClick = {
                                val text = story.contentCn?.replace(Regex("<[^>]*>"), "") ?: ""
                                if (text.isNotBlank()) viewModel.speak(text)
                            },
                        ) {
                            // Tapping reads the whole story: every <...> tag is removed from
                            // contentCn first, so "<w>你好</w>" is spoken as "你好". A null or blank
                            // result makes no speak call.
                            Icon(Icons.Default.VolumeUp, contentDescription = "Listen", modifier = Modifier.size(14.dp))
                        }
                    }

                    Spacer(Modifier.height(12.dp))

                    // Story content with per-sentence/per-word tappable Chinese + pinyin + EN
                    if (!story.contentCn.isNullOrBlank()) {
                        // Taps on a sentence or a tagged word send their text to the same speak
                        // method the listen button uses.
                        RenderStoryContent(
                            contentCn = story.contentCn,
                            contentPinyin = story.contentPinyin,
                            contentEn = story.contentEn,
                            showPinyin = viewModel.showPinyin,
                            showEnglish = viewModel.showEnglish,
                            onWordClick = { text -> viewModel.speak(text) },
                        )
                    } else {
                        Text("No content available.", modifier = Modifier.padding(16.dp), color = grey500)
                    }

                    // Complete button
                    if (uiState.scrollPct >= 80 && !uiState.completed) {
                        // Shown once the stored percent reaches 80 and hidden as soon as the story
                        // is completed. It passes the screen's storyId, not the loaded story's id.
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Button(
                                onClick = { viewModel.completeAndCelebrate(storyId) },
                                colors = ButtonDefaults.buttonColors(containerColor = green600),
                            ) {
                                Text("Complete Story")
                            }
                        }
                    }

                    // Completed banner
                    if (uiState.completed) {
                        // Replaces the complete button after completion; the two conditions are
                        // never true at the same time.
                        Card(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFFF0FDF4)),
                        ) {
                            Text(
                                "✅ Story completed! Great job!",
                                modifier = Modifier.padding(16.dp),
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }

                    // Story info
                    if (!story.author.isNullOrBlank()) {
                        Text(
                            "Author: ${story.author}",
                            modifier = Modifier.padding(top = 8.dp),
                            color = grey500,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }
    }

    // Celebration overlay
    if (uiState.showCelebration) {
        // onDone writes false to the view model's showCelebration; the overlay is composed while
        // uiState.showCelebration is true, after the reader Column.
        CelebrationOverlay(
            title = "Reading",
            onDone = { viewModel.showCelebration = false },
        )
    }
}

@Composable
private fun RenderStoryContent(
    contentCn: String,
    contentPinyin: String?,
    contentEn: String?,
    showPinyin: Boolean,
    showEnglish: Boolean,
    onWordClick: (String) -> Unit,
) {
    // Each text is split on newlines with blank lines dropped, and the three lists are then paired
    // by position, so line i of the Chinese meets line i of the pinyin and English. A blank line
    // present in only one text shifts nothing, but an extra non-blank line shifts every later
    // pairing.
    val cnLines = contentCn.split("\n").filter { it.isNotBlank() }
    val pyLines = contentPinyin?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
    val enLines = contentEn?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()

    Column {
        cnLines.forEachIndexed { li, cnLine ->
            val pyLine = pyLines.getOrNull(li) ?: ""
            val enLine = enLines.getOrNull(li) ?: ""

            // Spacing below each sentence is 10 dp when both helper lines are off and 20 dp when
            // either is on, whether or not that sentence actually has pinyin or English.
            Column(modifier = Modifier.padding(bottom = if (!showPinyin && !showEnglish) 10.dp else 20.dp)) {
                // Full sentence tappable — strip HTML tags for TTS
                val lineForTTS = cnLine.replace(Regex("<[^>]*>"), "")
                // Remembered per sentence text and callback so the click lambda is reused across
                // recompositions. Taps on a word's own clickable Row are handled by that Row; taps
                // on untagged text in the line reach this handler, which speaks the whole line
                // with tags removed.
                val onClick = remember(onWordClick, lineForTTS) {
                    {
                        if (lineForTTS.isNotBlank()) onWordClick(lineForTTS)
                    }
                }
                Row(
                    modifier = Modifier.clickable(onClick = onClick),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    RenderChineseLine(cnLine, pyLine, onWordClick)
                }

                // Pinyin line
                if (showPinyin && pyLine.isNotBlank()) {
                    // Tags are removed for display, and the pinyin is shown as one line of text,
                    // not aligned under each character.
                    Text(
                        RenderPinyinLine(pyLine),
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                        lineHeight = 22.sp,
                    )
                }

                // English line
                if (showEnglish && enLine.isNotBlank()) {
                    // English is shown with tags removed and has no tap handling.
                    Text(
                        enLine.replace(Regex("<[^>]*>"), ""),
                        modifier = Modifier.padding(top = 2.dp),
                        color = grey500,
                        fontSize = 13.sp,
                        lineHeight = 22.sp,
                    )
                }
            }
        }
    }
}

@Composable
private fun RenderChineseLine(
    line: String,
    pinyinLine: String,
    onWordClick: (String) -> Unit,
) {
    // Parse <w> tags and render each word with per-character tone colors
    val pattern = Regex("<w>(.*?)</w>")
    // Word i of the line is matched with the i-th <w> group of the pinyin line, counted from the
    // start. The non-greedy group stops at the first </w>, so "<w>a</w><w>b</w>" yields two parts
    // rather than one.
    val pyPattern = Regex("<w>(.*?)</w>")
    val pyParts = if (pinyinLine.isNotBlank()) {
        pyPattern.findAll(pinyinLine).map { it.groupValues[1] }.toList()
    } else emptyList()

    val parts = pattern.findAll(line).toList()

    // Without any <w> tag the line goes whole to TappableChineseText, with no per-character tone
    // colours.
    if (parts.isEmpty()) {
        TappableChineseText(text = line, fontSize = 20.sp)
        return
    }

    // lastEnd is the index of the first character not yet drawn. For "我<w>喜欢</w>，<w>你</w>" the
    // first tag spans 1..9, so "我" is drawn as leading text; lastEnd becomes 10, the gap "，"
    // before the tag at 11 is drawn and lastEnd becomes 11; the second tag spans 11..18 with
    // nothing before it, lastEnd becomes 19, equal to the length, so no trailing text follows.
    var lastEnd = 0
    parts.forEachIndexed { i, match ->
        // Plain text before
        if (match.range.first > lastEnd) {
            Text(
                line.substring(lastEnd, match.range.first),
                fontSize = 20.sp,
                lineHeight = 30.sp,
            )
        }

        val word = match.groupValues[1]
        val pyWord = pyParts.getOrNull(i) ?: ""
        val chars = word.toList()
        // Characters and pinyin syllables are paired by index, so each character takes its colour
        // from the syllable at the same position in the word.
        val syllables = if (pyWord.isNotBlank()) parsePinyinSyllables(pyWord) else emptyList()
        // Tapping any character in the Row sends the whole word, not that single character, to
        // onWordClick.
        val onClick = remember(onWordClick, word) { { onWordClick(word) } }

        // Render each character with its tone color
        Row(
            modifier = Modifier.clickable(onClick = onClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            chars.forEachIndexed { ci, charValue ->
                val syl = syllables.getOrNull(ci) ?: ""
                // Characters beyond the last syllable, or in words without pinyin, get
                // Color.Unspecified and so use the inherited text colour.
                val color = if (syl.isNotBlank()) getToneColor(syl) else Color.Unspecified
                Text(
                    text = charValue.toString(),
                    modifier = Modifier.padding(0.dp),
                    color = color,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        // range.last is inclusive, so adding 1 points just past the closing </w>.
        lastEnd = match.range.last + 1

        // Plain text between this word and the next one
        if (i < parts.size - 1) {
            // A whitespace-only gap is not drawn here and lastEnd is left alone, so the next
            // iteration's leading-text branch draws it instead; either way each gap is drawn once.
            if (lastEnd < parts[i + 1].range.first) {
                val gap = line.substring(lastEnd, parts[i + 1].range.first)
                if (gap.isNotBlank()) {
                    Text(gap, fontSize = 20.sp, lineHeight = 30.sp)
                    // Drawn here, so the next word's leading-text branch does not draw it again.
                    lastEnd = parts[i + 1].range.first
                }
            }
        }
    }

    // Remaining text after last word
    if (lastEnd < line.length) {
        // Anything after the last closing tag, such as final punctuation, is drawn as plain text.
        Text(line.substring(lastEnd), fontSize = 20.sp, lineHeight = 30.sp)
    }
}

/**
 * Removes every <...> tag and keeps the rest, so "<w>wǒ</w> <w>ài</w>" becomes "wǒ ài"; it is
 * called while RenderStoryContent composes and returns the string used as the Text content.
 */
@Composable
private fun RenderPinyinLine(pinyinLine: String): String {
    // Strip HTML from pinyin display
    return pinyinLine.replace(Regex("<[^>]*>"), "")
}

@Composable
fun CelebrationOverlay(title: String, onDone: () -> Unit) {
    // Lets the overlay hide itself after the delay even while the caller still keeps it in
    // composition.
    var visible by remember { mutableStateOf(true) }
    // Keyed on Unit, so the 3000 ms timer starts once when the overlay enters composition; if the
    // overlay leaves composition earlier, the coroutine is cancelled and onDone is not called.
    // After the delay it first hides itself, then notifies the caller.
    LaunchedEffect(Unit) {
        delay(3000)
        visible = false
        onDone()
    }
    if (!visible) return

    // A full-screen black layer at 0.6 alpha with a centred card; the heading is built from title,
    // so the reader's "Reading" shows "Reading Complete!".
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
        ) {
            Column(modifier = Modifier.padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🎉", fontSize = 48.sp)
                Spacer(Modifier.height(12.dp))
                Text(
                    "$title Complete!",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "Congratulations!",
                    color = grey600,
                    fontSize = 14.sp,
                )
            }
        }
    }
}
