/*
 * Shows HSK vocabulary lists for a chosen version and level, driven entirely by the state held in
 * HskViewModel. Version and level chips call setVersion and loadLevel on the view model, and the
 * resulting state picks which of three views appears: a progress bar, an error card or the word
 * list. Each word row reads the shared state to work out whether its word is being toggled or is
 * already in flashcards, then hands those flags to HskExamCardContent. A plan-gate overlay is
 * stacked over the whole column.
 */
package chat.ailingo.nativeapp.ui.screens.hsk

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import chat.ailingo.nativeapp.data.model.HskWord
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.components.PlanGateOverlay
import chat.ailingo.nativeapp.ui.theme.amber600
import chat.ailingo.nativeapp.ui.theme.bodyText
import chat.ailingo.nativeapp.ui.theme.grey500
import chat.ailingo.nativeapp.ui.theme.red500

@Composable
fun HskExamScreen(
    onNavigateToPlans: () -> Unit = {},
) {
    // viewModel returns the instance scoped to the nearest ViewModelStoreOwner, so the factory
    // only matters the first time and the same state survives recomposition.
    val vm: HskViewModel = viewModel(factory = ViewModelFactory())
    val state = vm.state

    // LaunchedEffect(Unit) runs once when the screen enters composition. The guard skips the load
    // when words are already present or a load is in progress, so coming back to a screen with
    // level 3 loaded keeps level 3.
    LaunchedEffect(Unit) {
        if (state.words == null && !state.loading) vm.loadLevel(state.selectedLevel)
    }

    // The Box lets PlanGateOverlay, declared after the Column, draw on top of it.
    Box(modifier = Modifier.fillMaxSize()) {
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        Text("📝 HSK Vocabulary", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text("Master the words required for each HSK level", color = bodyText(), fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            FilterChip(selected = state.hskVersion == 2, onClick = { vm.setVersion(2) }, label = { Text("HSK 2.0") })
            FilterChip(selected = state.hskVersion == 3, onClick = { vm.setVersion(3) }, label = { Text("HSK 3.0") })
            Spacer(Modifier.width(4.dp))
            // The count is fixed text per version, not counted from loaded data, and any version
            // other than 2 shows 5,400.
            Text(if (state.hskVersion == 2) "5,000 words" else "5,400 words", modifier = Modifier.align(Alignment.CenterVertically), color = grey500, fontSize = 11.sp)
        }

        // Levels are fixed at 1 to 6. A tap goes through the same loadLevel call that the initial
        // effect uses.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            (1..6).forEach { level ->
                FilterChip(selected = state.selectedLevel == level, onClick = { vm.loadLevel(level) }, label = { Text("$level", fontSize = 12.sp) })
            }
        }

        if (state.levelName != null) {
            Spacer(Modifier.height(4.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(state.levelName, color = amber600, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // If levelName is set before words arrive, the null words fall back to 0 and the
                // row reads "0 words".
                Text("${state.words?.size ?: 0} words", color = grey500, fontSize = 12.sp)
            }
        }

        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // With a null contentDescription the icon is skipped by accessibility services, so
            // only the legend text is announced.
            Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(16.dp), tint = grey500)
            Text("adds word to spaced-repetition flashcards", color = grey500, fontSize = 11.sp)
        }
        Spacer(Modifier.height(4.dp))

        // Loading takes precedence over error, and error over the list, so an earlier error stays
        // hidden while a new load runs.
        if (state.loading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(4.dp)))
        } else if (state.error != null) {
            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = red500.copy(alpha = 0.1f))) {
                Text("Error: ${state.error}", modifier = Modifier.padding(12.dp), color = red500, fontSize = 12.sp)
            }
        } else {
            // When nothing is loading, there is no error and words is still null, nothing is drawn
            // below the legend.
            state.words?.let { words ->
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Lazy list keys must be unique, so a level with two entries sharing the same
                    // word would throw.
                    items(words, key = { it.word }) { word -> HskExamItem(word, state, vm) }
                    // The footer is appended after the last word and still appears when the
                    // level's list is empty.
                    item { HskExamFooter() }
                }
            }
        }
    }
    // Plans without the HSK exam see the upgrade card over the lists.
    PlanGateOverlay(feature = "hsk_exam", label = "HSK Exam", onNavigateToPlans = onNavigateToPlans)
    }
}

@Composable
private fun HskExamFooter() {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalAlignment = Alignment.Start) {
        Text("Keep learning! 🎉", color = grey500, fontSize = 12.sp)
    }
}

/**
 * isToggling is true only for the card whose word equals togglingWord, so one card at a time shows
 * it. Flashcard membership is matched on the word text, the same value that is used as the list
 * key.
 */
@Composable
private fun HskExamItem(word: HskWord, state: HskState, vm: HskViewModel) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        HskExamCardContent(
            isToggling = state.togglingWord == word.word,
            word = word,
            viewModel = vm,
            inFlashcards = state.flashcardWords.contains(word.word),
        )
    }
}
