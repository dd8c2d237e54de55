package chat.ailingo.nativeapp.ui.screens.pinyin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import chat.ailingo.nativeapp.ui.theme.green500
import chat.ailingo.nativeapp.ui.theme.red500
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun QuizTab(pool: List<String>) {
    val scope = rememberCoroutineScope()

    var active  by remember { mutableStateOf(false) }
    var mode    by remember { mutableStateOf("audio") }
    var curSyl  by remember { mutableStateOf("") }
    var curTone by remember { mutableIntStateOf(0) }
    var options by remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }
    var score   by remember { mutableIntStateOf(0) }
    var streak  by remember { mutableIntStateOf(0) }
    var best    by remember { mutableIntStateOf(0) }
    var att     by remember { mutableIntStateOf(0) }
    var answered by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<Pair<String, Int>?>(null) }
    var fb      by remember { mutableStateOf("") }
    var fbColor by remember { mutableStateOf(Color.Unspecified) }

    fun nextQuestion() {
        // With an empty pool, the previous question and its feedback stay as they were, and
        // nothing plays.
        if (pool.isEmpty()) return
        val entry = pool[Random.nextInt(pool.size)]
        // The upper bound is exclusive, so tones run from 1 to 4.
        val correctTone  = Random.nextInt(1, 5)
        curSyl  = entry
        curTone = correctTone
        answered = false; selected = null; fb = ""

        if (mode == "pinyin") {
            // Up to 25 distinct toned syllables, the correct one included
            val opts    = mutableListOf(entry to correctTone)
            // Duplicates are checked on the toned string, not the (entry, tone) pair, so no two
            // options show the same text.
            val seen    = mutableSetOf(applyTone(entry, correctTone))
            var safety  = 0
            // The 600-draw cap stops a small pool from looping forever, so fewer than 25 options
            // may come back. A pool of 3 syllables yields at most 12 toned forms.
            while (opts.size < 25 && safety < 600) {
                safety++
                val e = pool[Random.nextInt(pool.size)]
                val t = Random.nextInt(1, 5)
                val s = applyTone(e, t)
                if (s !in seen) { seen.add(s); opts.add(e to t) }
            }
            // Shuffling keeps the correct answer from always being first.
            options = opts.shuffled()
        }
        playSyl(entry, correctTone)
    }

    fun answer(correct: Boolean) {
        att++
        if (correct) {
            score++; streak++
            if (streak > best) { best = streak }
            fb = "✅ Correct! ${applyTone(curSyl, curTone)}"
            fbColor = green500
        } else {
            streak = 0
            fb = "❌ ${applyTone(curSyl, curTone)}"
            fbColor = red500
        }
        answered = true
        // Show the feedback briefly, then move on
        scope.launch {
            delay(900)
            nextQuestion()
        }
    }
}
