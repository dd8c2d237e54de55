/*
 * Renders the chunk-practice screen from a ChunksViewModel as one grid. The first row is always a
 * header. After it comes either a loading bar or the body for the view model's current mode:
 * "quiz" shows QuizContent, "speak" shows SpeakContent, and any other mode shows the custom-chunk
 * generator card plus browse tiles for the selected category. Every tap is forwarded to the view
 * model, which owns the state the screen reads. The only local state is the topic text inside
 * CustomChunksCard.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.model.ChunkItem
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.components.PlanGateOverlay
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.grey500
import kotlinx.coroutines.launch

@Composable
fun ChunksScreen(
    isAuthenticated: Boolean,
    navController: NavHostController,
    tokenManager: TokenManager?,
    authRepository: AuthRepository?,
) {
    // viewModel() with this factory returns the instance scoped to the current
    // ViewModelStoreOwner, so recompositions reuse the same view model instead of building a new
    // one.
    val viewModel: ChunksViewModel = viewModel(factory = ViewModelFactory())
    val uiState = viewModel.uiState
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so load and then loadSttProvider run once when the screen enters composition.
    // They run again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) {
        viewModel.load()
        viewModel.loadSttProvider()
    }

    // Browse shows the chunks of the selected category ("" = all), matched as the quiz and drill do.
    val browseChunks = if (viewModel.selectedCategory.isBlank()) uiState.chunks
        else uiState.chunks.filter { it.category?.lowercase() == viewModel.selectedCategory.lowercase() }

    // Adaptive fits as many columns as the width allows, each at least 280dp wide. On a 720dp
    // screen, 688dp remain after the 16dp padding on both sides. Two columns need 2×280 + 12 =
    // 572dp and fit; three would need 864dp.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 280.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // maxLineSpan makes the header fill the whole row whatever the column count; every
        // non-tile item below does the same, so only ChunkCard tiles share a row.
        item(span = { GridItemSpan(maxLineSpan) }) {
            ChunksHeader(uiState, viewModel, context).run { invoke() }
        }

        // While loading, the progress bar is the only thing after the header, so mode content and
        // tiles stay hidden until isLoading clears.
        if (uiState.isLoading) {
            item(span = { GridItemSpan(maxLineSpan) }) { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        } else when (viewModel.mode) {
            "quiz" -> item(span = { GridItemSpan(maxLineSpan) }) { QuizContent(viewModel) }
            "speak" -> item(span = { GridItemSpan(maxLineSpan) }) {
                // The speak handlers take the Android context. Wrapping them as plain lambdas here
                // keeps SpeakContent free of any context parameter.
                SpeakContent(
                    viewModel = viewModel,
                    onTryAgain = { viewModel.speakTryAgain(context) },
                    onSkip = { viewModel.speakSkip(context) },
                )
            }
            else -> {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    CustomChunksCard(
                        onGenerate = viewModel::generateChunks,
                        onNavigateToPlans = { navController.navigate("plans") },
                    )
                }
                // The check runs after the category filter. A category with no matching chunks
                // shows this message even when uiState.chunks itself is not empty.
                if (browseChunks.isEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) { Text("No chunks yet", color = grey500) }
                }
                // Tapping a tile launches speakChunk with the chunk's Chinese text in the screen's
                // remembered scope, which is cancelled when the screen leaves composition.
                items(browseChunks) { chunk ->
                    ChunkCard(chunk, onClick = { scope.launch { viewModel.speakChunk(chunk.chinese) } })
                }
            }
        }
    }
}

/**
 * One browse tile, clickable over its whole area. The Chinese text takes the remaining row width
 * beside a speaker glyph, and pinyin, English and usage note each appear only when non-null.
 */
@Composable
private fun ChunkCard(chunk: ChunkItem, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(chunk.chinese, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Text("🔊", fontSize = 18.sp)
            }
            chunk.pinyin?.let { Text(it, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp) }
            chunk.english?.let { Text(it, fontSize = 14.sp) }
            chunk.usageNote?.let { Text(it, color = grey500, fontSize = 12.sp) }
        }
    }
}

/**
 * getOrNull folds "question" and "finished" into one check. With 5 items, quizIdx 5 yields null
 * and the summary shows the correct count over 5. An empty quizItems list goes straight to the
 * summary as 0 / 0.
 */
@Composable
private fun QuizContent(viewModel: ChunksViewModel) {
    val uiState = viewModel.uiState
    val current = uiState.quizItems.getOrNull(uiState.quizIdx)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (current == null) {
            Text("🎉 ${uiState.quizCorrect} / ${uiState.quizItems.size}", fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Button(onClick = { viewModel.startQuiz() }) { Text("Play again") }
        } else {
            // quizIdx is zero-based, hence the +1: the first question reads "1 / n".
            Text("${uiState.quizIdx + 1} / ${uiState.quizItems.size}  ·  ✅ ${uiState.quizCorrect}", color = grey500)
            Text(current.chinese, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            current.pinyin?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            // Options are drawn once per question, so recomposition does not reshuffle them.
            val options = remember(uiState.quizIdx, uiState.quizItems) { viewModel.getQuizOptions() }
            options.forEach { option ->
                OutlinedButton(
                    onClick = { viewModel.quizAnswer(option.english ?: "") },
                    enabled = !uiState.quizDisabled,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(option.english ?: "") }
            }
            if (uiState.quizResult.isNotBlank()) Text(uiState.quizResult, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Draws the speaking drill from uiState. The current item appears only while speakIdx is in range;
 * status and result appear only when non-blank. viewModel.isRecording chooses between Stop and Try
 * again, so exactly one of them sits beside Skip.
 */
@Composable
private fun SpeakContent(viewModel: ChunksViewModel, onTryAgain: () -> Unit, onSkip: () -> Unit) {
    val uiState = viewModel.uiState
    val current = uiState.speakItems.getOrNull(uiState.speakIdx)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(uiState.speakPhase, color = grey500)
        Text("✅ ${uiState.speakCorrect}   ❌ ${uiState.speakWrong}")
        if (current != null) {
            Text(current.chinese, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            current.pinyin?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            current.english?.let { Text(it) }
        }
        if (uiState.speakStatus.isNotBlank()) Text(uiState.speakStatus)
        if (uiState.speakResult.isNotBlank()) Text(uiState.speakResult, fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (viewModel.isRecording) {
                Button(onClick = { viewModel.stopRecording() }) { Text("⏹ Stop") }
            } else {
                OutlinedButton(onClick = onTryAgain) { Text("🔄 Try again") }
            }
            OutlinedButton(onClick = onSkip) { Text("Skip ⏭") }
        }
    }
}

/** Custom chunks on a topic; PlanGateOverlay covers the card for plans without "customChunks". */
@Composable
private fun CustomChunksCard(onGenerate: (String) -> Unit, onNavigateToPlans: () -> Unit) {
    // The topic lives only in this card's composition and is cleared right after each Generate
    // tap.
    var topic by remember { mutableStateOf("") }
    Box {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) {
                Text("✨ Custom chunks", fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = topic,
                        onValueChange = { topic = it },
                        label = { Text("Topic") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(8.dp))
                    // Disabled for blank input, so this button never sends an empty or
                    // whitespace-only topic; the text goes out untrimmed, as typed.
                    Button(onClick = { onGenerate(topic); topic = "" }, enabled = topic.isNotBlank()) { Text("Generate") }
                }
            }
        }
        // Drawn after the Card inside the Box, so it lies on top of it; matchParentSize sizes it
        // to the card without affecting how the Box measures.
        PlanGateOverlay(
            feature = "customChunks",
            label = "Custom Chunks",
            onNavigateToPlans = onNavigateToPlans,
            modifier = Modifier.matchParentSize(),
        )
    }
}
