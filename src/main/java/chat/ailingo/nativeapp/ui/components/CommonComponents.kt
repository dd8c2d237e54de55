/*
 * Shared Compose pieces: a centred spinner, an error text with a retry button, Chinese and pinyin
 * text lines, stat cards, grey skeleton placeholders and a bar showing the recording level. It
 * also holds two pinyin helpers. A case-insensitive regex splits a pinyin word into syllables, and
 * a mapper turns a syllable's tone mark or tone digit into one of five tone colours.
 */
package chat.ailingo.nativeapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Grey300
import chat.ailingo.nativeapp.ui.theme.Tone0Color
import chat.ailingo.nativeapp.ui.theme.Tone1Color
import chat.ailingo.nativeapp.ui.theme.Tone2Color
import chat.ailingo.nativeapp.ui.theme.Tone3Color
import chat.ailingo.nativeapp.ui.theme.Tone4Color

@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    // Takes the full width with 32dp padding, so the spinner sits centred across whatever width
    // the caller gives.
    Box(modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Amber600)
    }
}

@Composable
fun ErrorMessage(message: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        // onRetry is called directly, and the caller decides what to reload.
        Button(onClick = onRetry) { Text("Retry") }
    }
}

@Composable
fun ChineseText(text: String?, fontSize: Int, modifier: Modifier = Modifier) {
    // A null text is drawn as an empty Text rather than skipped, so the line still takes its place
    // in the layout.
    Text(text ?: "", modifier = modifier, fontSize = fontSize.sp, fontWeight = FontWeight.Medium)
}

/** Pinyin line; callers pass it positionally, as text = or as pinyin =. */
@Composable
fun PinyinText(text: String? = null, modifier: Modifier = Modifier, pinyin: String? = null) {
    // text takes priority over pinyin; when both are null, an empty line is drawn.
    Text(text ?: pinyin ?: "", modifier = modifier, fontSize = 14.sp, color = Amber600)
}

@Composable
fun StatCard(icon: String, label: String, value: String, modifier: Modifier = Modifier, backgroundColor: Color) {
    Card(modifier, shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = backgroundColor)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(icon, fontSize = 20.sp)
            // The value and label colours are fixed greys and do not follow the theme; only the
            // card background comes from the caller.
            Text(value, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF333333))
            Text(label, fontSize = 12.sp, color = Color(0xFF666666))
        }
    }
}

@Composable
private fun SkeletonBlocks(count: Int, height: Int) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Draws count blocks, each height dp tall and 12dp apart; for example, LessonsSkeleton
        // gives six blocks of 72dp.
        repeat(count) {
            Box(Modifier.fillMaxWidth().height(height.dp).background(Grey300.copy(alpha = 0.5f), RoundedCornerShape(12.dp)))
        }
    }
}

@Composable
fun LessonsSkeleton() = SkeletonBlocks(count = 6, height = 72)

@Composable
fun FlashcardsSkeleton() = SkeletonBlocks(count = 3, height = 120)

@Composable
fun RecordingDebugBar(debugInfo: RecordingManager.DebugInfo) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // The level is shown from the -80 dB floor up to 0 dB.
        LinearProgressIndicator(
            progress = { ((debugInfo.smoothedDb + 80) / 80f).coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
            color = if (debugInfo.speaking) Color(0xFF4CAF50) else Amber600,
        )
        // Prints the phase, smoothed level, threshold and silence time on one small grey line.
        Text(
            "${debugInfo.phase} · ${debugInfo.smoothedDb} dB (thr ${debugInfo.threshold}) · silent ${debugInfo.silentMs} ms",
            fontSize = 10.sp, color = Color.Gray,
        )
    }
}

/**
 * Plain and tone-marked vowels, including ü, its v spelling and the marked ü forms.
 */
private const val PINYIN_VOWELS = "aeiouüvāáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ"
/**
 * An optional initial (zh, ch and sh are tried before single letters), then one or more vowels,
 * then an optional ng, n or r final, then an optional tone digit 1-5. A final is only taken when
 * no vowel follows it, so the consonant can start the next syllable. For example, "yīnán" splits
 * into "yī" and "nán", not "yīn" and "án". Characters that fit no syllable, such as spaces or
 * apostrophes, are skipped by findAll.
 */
private val PINYIN_SYLLABLE = Regex(
    "(?:zh|ch|sh|[bpmfdtnlgkhjqxrzcsyw])?[$PINYIN_VOWELS]+(?:ng(?![$PINYIN_VOWELS])|n(?![$PINYIN_VOWELS])|r(?![$PINYIN_VOWELS]))?[1-5]?",
    RegexOption.IGNORE_CASE,
)

/** Splits a pinyin word such as "nǐhǎo" into its syllables ("nǐ", "hǎo"). */
fun parsePinyinSyllables(pinyinWord: String): List<String> =
    PINYIN_SYLLABLE.findAll(pinyinWord).map { it.value }.toList()

/** Tone colour of one pinyin syllable, from its tone mark or tone digit. */
fun getToneColor(syllable: String): Color {
    // The first character that is a tone-marked vowel or a digit from 1 to 4 decides the tone. For
    // example, in "hǎo" the h gives null and ǎ gives 3. A syllable with neither, such as "ma" or
    // "ma5", gets 0, the neutral colour.
    val tone = syllable.firstNotNullOfOrNull { c ->
        when (c) {
            in "āēīōūǖ", '1' -> 1
            in "áéíóúǘ", '2' -> 2
            in "ǎěǐǒǔǚ", '3' -> 3
            in "àèìòùǜ", '4' -> 4
            else -> null
        }
    } ?: 0
    return when (tone) { 1 -> Tone1Color; 2 -> Tone2Color; 3 -> Tone3Color; 4 -> Tone4Color; else -> Tone0Color }
}
