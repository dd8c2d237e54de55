/*
 * Builds a three-tab Compose screen for learning pinyin: Basics shows reference cards, Chart lets
 * the user browse syllables and Quiz runs a listening quiz. PinyinScreen loads a chart of initials
 * and finals and a syllable grid from the API once, keeps them with the selected tab, and passes
 * them down. BasicsTab reads the chart, while ChartTab and QuizTab read the grid. Syllables get
 * tone marks from applyTone and colours from toneColors. playSyl plays them by requesting server
 * audio for a base syllable plus a tone digit.
 */
package chat.ailingo.nativeapp.ui.screens.pinyin

import android.content.Context
import androidx.compose.ui.graphics.Color
import chat.ailingo.nativeapp.ui.theme.amber600
import chat.ailingo.nativeapp.ui.theme.blue500
import chat.ailingo.nativeapp.ui.theme.green500
import chat.ailingo.nativeapp.ui.theme.red500
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.model.PinyinChartResponse
import chat.ailingo.nativeapp.data.model.PinyinSyllableGridResponse
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import chat.ailingo.nativeapp.data.model.PinyinItem
import chat.ailingo.nativeapp.ui.theme.Amber600
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import chat.ailingo.nativeapp.ui.theme.Grey500
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.ui.text.style.TextAlign
import chat.ailingo.nativeapp.ui.theme.Green500
import chat.ailingo.nativeapp.ui.theme.Red500
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Marked forms for each lowercase vowel, in tone order 1..4, so a tone's form sits at index tone
 * minus one.
 */
private val toneMap = mapOf(
    'a' to charArrayOf('ā', 'á', 'ǎ', 'à'),
    'e' to charArrayOf('ē', 'é', 'ě', 'è'),
    'i' to charArrayOf('ī', 'í', 'ǐ', 'ì'),
    'o' to charArrayOf('ō', 'ó', 'ǒ', 'ò'),
    'u' to charArrayOf('ū', 'ú', 'ǔ', 'ù'),
    'ü' to charArrayOf('ǖ', 'ǘ', 'ǚ', 'ǜ')
)

// Puts the tone mark for the given tone (1..4) on the syllable's tone vowel.
private fun applyTone(syl: String, tone: Int): String {
    // Empty input comes back unchanged. So does any tone outside 1..4, such as the neutral tone 5.
    if (syl.isEmpty() || tone !in 1..4) return syl
    val vowels = "aeiouü"
    // Only lowercase vowels count, so an uppercase vowel is never matched. A syllable such as ng
    // has no positions and is returned as is.
    val positions = syl.indices.filter { syl[it] in vowels }
    if (positions.isEmpty()) return syl
    // The mark goes on the second vowel when the first is i, u or ü and another vowel follows;
    // otherwise it goes on the first. For gui, u is at 1 and i at 2; the first is u, so tone 4
    // gives guì. For hao, a comes first, so tone 3 gives hǎo. For niu, tone 2 gives niú.
    val toneVowelIdx = if (positions.size >= 2 && syl[positions[0]] in "iuü") positions[1] else positions[0]
    val vowel = syl[toneVowelIdx]
    // The marked form is looked up at index tone minus one, so 'a' with tone 3 picks index 2, ǎ.
    // The elvis return keeps the input when the vowel has no entry.
    val toned = toneMap[vowel]?.get(tone - 1) ?: return syl
    // Rebuilds the string with only the tone vowel swapped for its marked form; the rest keeps its
    // length and order.
    return syl.substring(0, toneVowelIdx) + toned + syl.substring(toneVowelIdx + 1)
}

/**
 * One colour per tone number 1..4. Callers must fall back themselves for any other tone number.
 */
private val toneColors: Map<Int, Color> = mapOf(
    1 to amber600, 2 to green500, 3 to blue500, 4 to red500
)

// 拼音声调朗读只走 server TTS（/api/v1/pinyin/audio/{syl}{tone}），不走系统 TTS。
private fun playSyl(syl: String, tone: Int, context: Context? = null, voice: String = "") {
    // The URL is the base syllable followed by the tone digit, so ma with 3 requests
    // api/v1/pinyin/audio/ma3 after ApiClient.baseUrl. No separator is added, so baseUrl has to
    // end with a slash.
    AudioPlayer.playUrl("${ApiClient.baseUrl}api/v1/pinyin/audio/$syl$tone")
}

/**
 * Turns a null field into an empty string so every Text call gets a value.
 */
fun textOrEmpty(text: String?): String = text ?: ""

@Composable
fun PinyinScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both values stay null until the load below succeeds. A null chart hides the initials and
    // finals cards; a null grid keeps ChartTab on its spinner and QuizTab on its loading text.
    var chart by remember { mutableStateOf<PinyinChartResponse?>(null) }
    var grid by remember { mutableStateOf<PinyinSyllableGridResponse?>(null) }
    var selectedTab by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recomposition. The chart is fetched before the grid.
    LaunchedEffect(Unit) {
        // Each call has its own try, so a failure in one does not stop the other. A thrown error
        // or a null body leaves that value null, and nothing retries.
        try { chart = ApiClient.pinyinApi.chart().body() } catch (_: Exception) {}
        try { grid = ApiClient.pinyinApi.syllableGrid().body() } catch (_: Exception) {}
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        // Header
        Text("Pinyin", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "Master the sounds of Mandarin",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
        )

        Spacer(modifier = Modifier.height(4.dp))

        // Tabs
        TabRow(
            selectedTabIndex = selectedTab,
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            // The tab index matches the when branches below: 0 is Basics, 1 is Chart and 2 is
            // Quiz.
            listOf("Basics", "Chart", "Quiz").forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab == index,
                    onClick = { selectedTab = index },
                    text = { Text(title) },
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Only the selected tab is composed. Switching away discards that tab's remembered state,
        // such as the chosen initial or a running quiz score.
        when (selectedTab) {
            0 -> BasicsTab(chart)
            1 -> ChartTab(grid, scope)
            2 -> QuizTab(grid, scope)
        }
    }
}

/**
 * 拼音 basics tab - shows the tones and rules cards, plus 声母 + 韵母 charts when a chart is given
 */
@Composable
private fun BasicsTab(chart: PinyinChartResponse?) {
    // Tones card
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = Amber600.copy(alpha = 0.08f)
        )
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                "声调  Tones",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            // These two cards are fixed reference text and read nothing from the chart.
            listOf(
                "第一声 (T1): -  high and level: mā",
                "第二声 (T2): /  rises: má",
                "第三声 (T3): ∨  dips, then rises: mǎ",
                "第四声 (T4): \\  falls: mà",
                "轻声 (T5):  ·  -- light/neutral tone --"
            ).forEach { t ->
                Text(t, fontSize = 14.sp)
            }
        }
    }

    Spacer(Modifier.height(12.dp))

    // Pinyin rules
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                "拼音规则 Rules",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            listOf(
                "j q x + u = ü (drop the two dots): jú qù xué",
                "iu = iou, mark on u: niú liù",
                "ui = uei, mark on i: tuī guì",
                "un = uen; after j/q/x un = ün: lùn qún",
                "yi/wu/yu: i → y(i), u → w(u), ü → yu: yīng wǔ yǔ",
                "Tones: ā á ǎ à (5 tones incl. neutral: ma)"
            ).forEach { r ->
                Text("• $r", fontSize = 13.sp)
                Spacer(Modifier.height(4.dp))
            }
            Spacer(Modifier.height(8.dp))
            Text(
                "Source: pinyin.info (idoc.pub/779), Wiki",
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    // Initials and finals charts
    if (chart != null) {
        // The initials and finals cards appear only once the chart has loaded. The ?. calls inside
        // still guard its nullable lists.
        Spacer(Modifier.height(12.dp))

        // 声母
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                // The count falls back to 21 when the chart has no initials list; in that case the
                // loop below draws no cells.
                Text(
                    "Initials (${chart?.initials?.size ?: 21})",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                val initCols = 4
                // Lays the initials out four per row. For example, 21 items give five full rows
                // and a last row of one card plus three weighted spacers, so every cell keeps a
                // quarter of the width.
                for (row in (chart?.initials ?: emptyList()).chunked(initCols)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        row.forEach { item ->
                            Card(
                                modifier = Modifier.weight(1f),
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                                )
                            ) {
                                initialItemContent(item)
                            }
                        }
                        // Pad the last row so cells keep the same width
                        repeat(initCols - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                    Spacer(Modifier.height(6.dp))
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // 韵母
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    "Finals (${chart?.finals?.size ?: 16})",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                val finalCols = 3
                // Finals go three per row, so 16 items give five full rows and a last row of one
                // card and two spacers.
                for (row in (chart?.finals ?: emptyList()).chunked(finalCols)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        row.forEach { item ->
                            Card(
                                modifier = Modifier.weight(1f),
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                                )
                            ) {
                                finalItemContent(item)
                            }
                        }
                        // Pad the last row so cells keep the same width
                        repeat(finalCols - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                    Spacer(Modifier.height(4.dp))
                }
            }
        }
    }
}

/**
 * Shows an initial's label, then its example with the IPA in slashes, then a one-line tip. Null
 * fields become empty text, so a missing IPA still prints an empty pair of slashes.
 */
@Composable
private fun initialItemContent(item: PinyinItem) {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(
            text = textOrEmpty(item.label),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
        )
        Text(
            text = "${textOrEmpty(item.example)} /${textOrEmpty(item.ipa)}/",
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(text = textOrEmpty(item.tip), fontSize = 10.sp, maxLines = 1)
    }
}

/**
 * Puts the label and IPA together on one bold line and allows the tip two lines, unlike the
 * initial cell.
 */
@Composable
private fun finalItemContent(item: PinyinItem) {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(
            text = "${textOrEmpty(item.label)} /${textOrEmpty(item.ipa)}/",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
        )
        Text(text = textOrEmpty(item.tip), fontSize = 10.sp, maxLines = 2)
    }
}

// Shows a loading indicator until the grid arrives, then a row of initials and,
// for the selected initial, its syllables with one button per tone variant.
@Composable
private fun ChartTab(grid: PinyinSyllableGridResponse?, scope: CoroutineScope) {
    // Until the grid loads, only the spinner is drawn and the selection state below is not
    // created.
    if (grid == null) {
        Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }
    // Holds the label of the chosen initial. A blank value means no initial is chosen, and tapping
    // the chosen chip again clears it.
    var selectedRow by remember { mutableStateOf("") }

    Text("Tap an initial, browse syllables:", color = Grey500, fontSize = 13.sp)
    Spacer(Modifier.height(4.dp))
    val rowScroll = rememberScrollState()
    Box(Modifier.fillMaxWidth().horizontalScroll(rowScroll)) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One filter chip per grid row, in the grid's order, laid out as a single line that
            // scrolls sideways.
            grid.rows.forEach { row ->
                FilterChip(
                    selected = selectedRow == row.label,
                    onClick = { selectedRow = if (selectedRow == row.label) "" else row.label },
                    label = { Text(row.label, fontSize = 11.sp) }
                )
            }
        }
    }

    if (selectedRow.isNotBlank()) {
        // Finds the row by label. If two rows share a label the first one wins; if none matches,
        // nothing is drawn.
        val row = grid.rows.firstOrNull { it.label == selectedRow }
        if (row != null) {
            Spacer(Modifier.height(8.dp))
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))) {
                Column(Modifier.padding(12.dp)) {
                    Text("$selectedRow syllables:", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // Skips null cells and cells without a non-blank base. A cell with no variants
                    // is also skipped below, including its base header.
                    row.cells.orEmpty().filterNotNull().filter { it.base?.isNotBlank() == true }.forEach { cell ->
                        val base = cell.base.orEmpty()
                        val variants = cell.variants.orEmpty()
                        if (variants.isNotEmpty()) {
                            Text(base, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp))
                            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
                                variants.forEach { v ->
                                    // The tone is the last digit 1..5 in the variant; tone 1 if there is none.
                                    val tone = v.lastOrNull { it in '1'..'5' }?.toString()?.toIntOrNull() ?: 1
                                    // Tones outside 1..4, such as neutral 5, have no colour entry
                                    // and use grey.
                                    val tColor = toneColors[tone] ?: Grey500
                                    // Treats the last character as the tone digit and marks the
                                    // rest, so ma3 shows mǎ. A variant that is only a digit, such
                                    // as 5, falls back to the base and, with tone 5, shows it
                                    // unmarked.
                                    val label = applyTone(v.dropLast(1).ifBlank { base }, tone)
                                    // Plays the base plus the tone rather than the variant text.
                                    // Remembering the lambda keyed on base and tone keeps the same
                                    // instance across recompositions.
                                    TextButton(
                                        onClick = remember(base, tone) { { playSyl(base, tone) } }
                                    ) {
                                        Text(label, color = tColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    } else {
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f))) {
            Text("Tap an initial above to see its syllables", modifier = Modifier.padding(20.dp), fontSize = 13.sp, color = Grey500)
        }
    }
}

@Composable
private fun QuizTab(grid: PinyinSyllableGridResponse?, scope: CoroutineScope) {
    // The start screen shows while this is false. The Start button sets it and End Quiz clears it.
    var quizActive by remember { mutableStateOf(false) }
    // In pinyin mode the user picks a syllable-and-tone pair from many options; in tone mode they
    // pick only the tone of the shown syllable.
    var quizMode by remember { mutableStateOf("pinyin") } // pinyin | tone
    // curSyl and curTone are the round's answer and also what every play button sends to playSyl.
    var curSyl by remember { mutableStateOf("") }
    var curTone by remember { mutableIntStateOf(1) }
    var options by remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }
    var score by remember { mutableIntStateOf(0) }
    var streak by remember { mutableIntStateOf(0) }
    var best by remember { mutableIntStateOf(0) }
    // att counts answered rounds and score the correct ones. streak is the current run of correct
    // answers, and best is the longest run since Start.
    var att by remember { mutableIntStateOf(0) }
    // Once this is true, option clicks are disabled and the colours reveal the answer until the
    // next round resets it.
    var answered by remember { mutableStateOf(false) }
    // The option the user picked. In tone mode it is curSyl paired with the tapped tone.
    var selected by remember { mutableStateOf<Pair<String, Int>?>(null) }
    // fb and fbColor hold the feedback line and its colour, green for a right answer and red for a
    // wrong one.
    var fb by remember { mutableStateOf("") }
    var fbColor by remember { mutableStateOf(Grey500) }

    // syllable pool
    val pool = remember(grid) {
        // Flattens every row's non-blank bases into one list without duplicates, recomputed only
        // when the grid changes. With no grid the list is empty and the start screen waits.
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
                    // The mode can be changed only on the start screen; the playing screen reads
                    // the chosen mode for each round.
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
                // Start appears only once the pool holds syllables.
                if (pool.isEmpty()) {
                    Text("Loading syllables…", color = Grey500, fontSize = 13.sp)
                } else {
                    // Start resets all counters, sets up the first round and plays it at once.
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
                                // The correct answer is the chosen syllable with the chosen tone.
                                // m, n and ng are excluded from the question pick above but can
                                // still appear as distractors.
                                val correct = syl to curTone
                                // Takes nine other syllables and expands each into its four toned
                                // pairs, up to 36, then keeps ten at random. With the correct pair
                                // added and shuffled there are up to 11 options, drawn below as
                                // rows of 5, 5 and 1. A smaller pool gives fewer options.
                                val distractors = pool.filter { it != syl }.shuffled().take(9)
                                    .flatMap { s -> listOf(1, 2, 3, 4).map { t -> s to t } }
                                    .distinct().shuffled().take(10)
                                (listOf(correct) + distractors).distinct().shuffled()
                            } else {
                                // Tone mode lists the syllable with tones 1..4. The grid below
                                // builds its four buttons from curSyl itself and does not read
                                // this list.
                                listOf(1, 2, 3, 4).map { t -> syl to t }
                            }
                            playSyl(syl, curTone)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Amber600),
                    ) {
                        Text("▶ Start", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        // Returns here so the playing screen below is composed only while a quiz is active.
        return
    }

    // ── Playing screen ──
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // Shows score over attempts, the current streak and the best streak.
                Text("🎯 $score/$att", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                Text("🔥 $streak", color = Amber600, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                Text("🏆 $best", color = Green500, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            }
            Spacer(Modifier.height(12.dp))
            Text(if (quizMode == "pinyin") "Which pinyin did you hear?" else "Which tone?", fontWeight = FontWeight.Bold, fontSize = 17.sp)
            Spacer(Modifier.height(10.dp))
            // Replays the current round's audio as often as wanted without changing any counter.
            Button(onClick = { playSyl(curSyl, curTone) }, modifier = Modifier.size(56.dp), colors = ButtonDefaults.buttonColors(containerColor = Amber600)) { Text("▶", fontSize = 22.sp, color = Color.White) }
            Spacer(Modifier.height(14.dp))

            // The mode is read on every recomposition, and both branches share the same round
            // state.
            if (quizMode == "pinyin") {
                // options in rows of up to 5 wide
                options.chunked(5).forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { opt ->
                            val correct = opt.first == curSyl && opt.second == curTone
                            // A pair is correct only when both the syllable and the tone match the
                            // round.
                            val isSel = selected == opt
                            // Before an answer all cells look alike. After it, the correct cell
                            // turns green, a wrong pick turns red and the rest fade.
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
                                            // Clicks work only while the round is unanswered, so
                                            // each round adds one attempt. A miss resets streak to
                                            // 0, and best follows the highest streak reached.
                                            selected = opt; att++
                                            val fullName = applyTone(curSyl, curTone)
                                            if (correct) {
                                                score++; streak++; if (streak > best) best = streak
                                                fb = "✅ $fullName"; fbColor = Green500
                                            } else { streak = 0; fb = "❌ It was $fullName"; fbColor = Red500 }
                                            // Plays the correct syllable again after every answer,
                                            // right or wrong.
                                            playSyl(curSyl, curTone)
                                            answered = true
                                            // move on to the next round after a short pause
                                            scope.launch {
                                                // Waits 1.5 seconds so the revealed colours and
                                                // feedback stay visible, then builds the next round
                                                // the same way Start does.
                                                delay(1500)
                                                val sylOpts = pool.filter { it !in setOf("m", "n", "ng") }
                                                val syl = sylOpts.random()
                                                curSyl = syl; curTone = listOf(1, 2, 3, 4).random()
                                                answered = false; selected = null; fb = ""
                                                // quizMode is read when the delay ends, not when the
                                                // answer was given.
                                                options = if (quizMode == "pinyin") {
                                                    val next = syl to curTone
                                                    (listOf(next) + pool.filter { it != syl }.shuffled().take(9)
                                                        .flatMap { s -> listOf(1, 2, 3, 4).map { t -> s to t } }
                                                        .distinct().shuffled().take(10)).distinct().shuffled()
                                                } else listOf(1, 2, 3, 4).map { t -> syl to t }
                                                playSyl(syl, curTone)
                                            }
                                        } else Modifier
                                    ),
                                shape = RoundedCornerShape(8.dp),
                                color = bg,
                            ) {
                                // Each option shows its syllable with the tone mark applied.
                                Text(applyTone(opt.first, opt.second), fontSize = 14.sp, modifier = Modifier.wrapContentSize(Alignment.Center))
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
                            val toneColor = toneColors[t]!!
                            // Only the tone is compared here, because the syllable is always
                            // curSyl in this branch.
                            val correct = t == curTone
                            // Matches the pair stored by the click handler below, which marks a
                            // wrong pick red.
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
                                            // Stores the pick as curSyl with the tapped tone. The
                                            // tone-name map covers only 1..4, which is every value
                                            // t takes here.
                                            selected = curSyl to t; att++
                                            val toneNames = mapOf(1 to "1st", 2 to "2nd", 3 to "3rd", 4 to "4th")
                                            if (t == curTone) {
                                                score++; streak++; if (streak > best) best = streak
                                                fb = "✅ $curSyl is ${toneNames[t]} tone (${applyTone(curSyl, t)})"; fbColor = Green500
                                            } else {
                                                streak = 0
                                                fb = "❌ It was ${toneNames[curTone]} tone (${applyTone(curSyl, curTone)})"; fbColor = Red500
                                            }
                                            playSyl(curSyl, curTone)
                                            answered = true
                                            // move on to the next round after a short pause
                                            scope.launch {
                                                // Same 1.5 second pause and next-round setup as the
                                                // pinyin branch, so both modes move on without a
                                                // Next button.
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
                                                playSyl(syl, curTone)
                                            }
                                        } else Modifier
                                    ),
                                shape = RoundedCornerShape(10.dp),
                                color = bg,
                            ) {
                                Column(modifier = Modifier.wrapContentSize(Alignment.Center).padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                    // Each button shows curSyl marked with its tone, in that
                                    // tone's colour; ma in the tone 3 slot reads mǎ.
                                    Text(applyTone(curSyl, t), color = toneColor, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                                    Text("tone $t", color = toneColor.copy(alpha = 0.7f), fontSize = 12.sp)
                                }
                            }
                        }
                    }
                }
            }

            // Feedback appears only after an answer, and the next round clears it.
            if (fb.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(fb, color = fbColor, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            }

            Spacer(Modifier.height(12.dp))
            // Ending returns to the start screen. The counters stay as they are until the next
            // Start resets them.
            OutlinedButton(onClick = {
                quizActive = false; fb = ""
            }) {
                Text("End Quiz", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
