/*
 * Runs a spoken translation drill in three states chosen from SpeakTestViewModel's uiState: a
 * setup form, the running drill and a results summary. Setup choices go straight to the view
 * model. Start calls startDrill, and an effect keyed on drilling and currentIdx then starts each
 * item in turn. The drill buttons delegate to listen, retry, skip and stop. The summary shows
 * submitResult or, when it is null, the locally kept counts, and New test calls reset to go back
 * to setup.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.grey500

/** Route body of "speak_test": choose a category, range and direction, then drill and submit. */
@Composable
fun SpeakTestScreen() {
    val vm: SpeakTestViewModel = viewModel(factory = ViewModelFactory())
    val s = vm.uiState
    val ctx = LocalContext.current
    // The result callback is empty, so a denied permission is not handled on this screen.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Runs once when the screen enters composition. It loads the STT provider and the categories,
    // and asks for the microphone only if access has not been granted yet.
    LaunchedEffect(Unit) {
        vm.loadSttProvider()
        vm.loadCategories()
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permission.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
    // advanceOrStop only moves currentIdx, so each item (the first one too) is started here.
    LaunchedEffect(s.drilling, s.currentIdx) {
        // A change in either key relaunches the effect. When drilling turns false the effect
        // restarts but does nothing, so leaving the drill starts no item.
        if (s.drilling) vm.startCurrentItem(ctx)
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("🎤 Speak Test", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)

        // drilling is checked before submitted, so the drill stays on screen if both are true.
        // When neither is true, the setup form shows.
        when {
            s.drilling -> SpeakTestDrill(s, vm)
            s.submitted -> SpeakTestSummary(s, vm)
            else -> SpeakTestSetup(s, vm)
        }
    }
}

@Composable
private fun SpeakTestSetup(s: SpeakTestUiState, vm: SpeakTestViewModel) {
    Text("Category", color = grey500, fontSize = 12.sp)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
        // A category with a null id still gets a chip, but tapping it does nothing. Its label
        // falls back from label to name to id, and then to an empty string.
        s.categories.forEach { cat ->
            FilterChip(
                selected = s.selectedCategory == cat.id,
                onClick = { cat.id?.let { vm.selectCategory(it) } },
                label = { Text(cat.label ?: cat.name ?: cat.id.orEmpty()) },
            )
        }
    }
    // The From/To fields appear only when the selected category's type is "range". A null
    // selection or an id that matches no category hides them.
    if (s.categories.firstOrNull { it.id == s.selectedCategory }?.type == "range") {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            // Non-digit characters are stripped before parsing, so typing "1a2" sets 12. Empty
            // input, or digits too large for Int, becomes 0. The To field below follows the same
            // rule.
            OutlinedTextField(
                value = s.rangeMin.toString(),
                onValueChange = { vm.setRangeMin(it.filter(Char::isDigit).toIntOrNull() ?: 0) },
                label = { Text("From") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            OutlinedTextField(
                value = s.rangeMax.toString(),
                onValueChange = { vm.setRangeMax(it.filter(Char::isDigit).toIntOrNull() ?: 0) },
                label = { Text("To") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
        }
    }
    Text("Direction", color = grey500, fontSize = 12.sp)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected = s.direction == "en2cn", onClick = { vm.setDirection("en2cn") }, label = { Text("English → Chinese") })
        FilterChip(selected = s.direction == "cn2en", onClick = { vm.setDirection("cn2en") }, label = { Text("Chinese → English") })
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Fast mode", modifier = Modifier.weight(1f))
        Switch(checked = s.fastMode, onCheckedChange = { vm.setFastMode(it) })
    }
    // Start only calls startDrill. The first item is started by the currentIdx effect in
    // SpeakTestScreen, not by this button.
    Button(onClick = { vm.startDrill() }, modifier = Modifier.fillMaxWidth()) { Text("Start") }
}

@Composable
private fun SpeakTestDrill(s: SpeakTestUiState, vm: SpeakTestViewModel) {
    val ctx = LocalContext.current
    // getOrNull keeps an empty list or an index past the end from throwing, and the card then
    // shows "No items".
    val item = s.items.getOrNull(s.currentIdx)
    Row(modifier = Modifier.fillMaxWidth()) {
        // The position is shown 1-based: currentIdx 2 with 10 items reads "3 / 10", and an empty
        // list reads "0 / 0".
        Text("${if (s.items.isEmpty()) 0 else s.currentIdx + 1} / ${s.items.size}", modifier = Modifier.weight(1f))
        Text("✅ ${s.correctCount}   ❌ ${s.wrongCount}")
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            if (item == null) {
                Text("No items", color = grey500)
            } else if (s.direction == "en2cn") {
                // A blank English text falls back to the item's number, and then to an empty
                // string when there is no number.
                Text(item.english.ifBlank { item.number?.toString() ?: "" }, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text("Say it in Chinese", color = grey500, fontSize = 12.sp)
            } else {
                Text(item.chinese, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                Text(item.pinyin, color = grey500)
                Text("Say it in English", color = grey500, fontSize = 12.sp)
            }
        }
    }
    if (s.status.isNotEmpty()) Text(s.status, fontSize = 16.sp)
    // RMS is divided by 10 and clamped, so a value of 10 or more fills the bar. For example, 4.2
    // shows 42%, and negative values show an empty bar.
    if (s.isRecNow) LinearProgressIndicator(progress = { (s.currentRms / 10f).coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
    // Shows the most recently graded answer. Each detail line is skipped when its text or list is
    // empty.
    s.lastResult?.let { r ->
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) {
                Text(if (r.passed) "✅ Correct" else "❌ Not quite", fontWeight = FontWeight.Bold)
                if (r.studentSaid.isNotEmpty()) Text("You said: ${r.studentSaid}")
                if (r.feedback.isNotEmpty()) Text(r.feedback)
                if (r.toneErrors.isNotEmpty()) Text("Tones: ${r.toneErrors.joinToString()}", fontSize = 12.sp)
                if (r.soundErrors.isNotEmpty()) Text("Sounds: ${r.soundErrors.joinToString()}", fontSize = 12.sp)
                if (r.tip.isNotEmpty()) Text("💡 ${r.tip}", color = grey500, fontSize = 12.sp)
            }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
        // Listen and Retry take the composition's Context, while Skip and Stop need only the view
        // model.
        OutlinedButton(onClick = { vm.listen(ctx) }, modifier = Modifier.weight(1f)) { Text("🔊 Listen") }
        OutlinedButton(onClick = { vm.retryCurrent(ctx) }, modifier = Modifier.weight(1f)) { Text("🔄 Retry") }
        OutlinedButton(onClick = { vm.skipCurrent() }, modifier = Modifier.weight(1f)) { Text("⏭ Skip") }
    }
    Button(onClick = { vm.stopDrill() }, modifier = Modifier.fillMaxWidth()) { Text("Stop") }
}

@Composable
private fun SpeakTestSummary(s: SpeakTestUiState, vm: SpeakTestViewModel) {
    // A null submitResult falls back to the correct and wrong counts kept in the state, with a
    // note that submission did not go through.
    val r = s.submitResult
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            if (r == null) {
                Text("✅ ${s.correctCount}   ❌ ${s.wrongCount}", fontSize = 20.sp)
                Text("Results could not be submitted", color = grey500, fontSize = 12.sp)
            } else {
                // toInt drops any fraction of pct instead of rounding, so 66.7 shows as 66%.
                Text("${r.correct} / ${r.total}  (${r.pct.toInt()}%)", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(if (r.passed) "🎉 Passed" else "Keep practising")
            }
        }
    }
    // With no submitResult there are no per-item rows, and only the counts card is shown.
    r?.results.orEmpty().forEach { res ->
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(if (res.correct) "✅" else "❌")
            Text(res.expected, modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
            Text(res.studentSaid, color = grey500)
        }
    }
    Spacer(Modifier.height(8.dp))
    Button(onClick = { vm.reset() }, modifier = Modifier.fillMaxWidth()) { Text("New test") }
}
