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

@Composable
fun FlashcardsScreen() {
    // viewModel() creates through the factory only when no stored instance exists. Later
    // compositions get the same FlashcardsViewModel back.
    val viewModel: FlashcardsViewModel = viewModel(factory = ViewModelFactory())
    val uiState = viewModel.uiState
    // Saved across configuration changes and process recreation. The strings "flip", "quiz" and
    // "add" must match the tab index mapping and the content switch below.
    var mode by rememberSaveable { mutableStateOf("flip") }

    LaunchedEffect(Unit) {
        viewModel.load()
    }

    // Runs on first composition too, because mode starts as "flip", so entering the screen calls
    // load() twice. After that, it reloads only when the user switches back to the flip tab.
    LaunchedEffect(mode) {
        if (mode == "flip") {
            viewModel.load()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        val windowSizeClass = LocalWindowSizeClass.current
        val isCompactLayout = isCompact(windowSizeClass)
        // Computed but not applied to any layout
        val scrollModifier = if (isCompactLayout) {
            Modifier.fillMaxWidth()
        } else {
            Modifier.weight(1f)
        }
        // Compact windows put Due on its own centred row, capped at 200dp. Wider windows give all
        // three cards equal weight in one row.
        if (isCompactLayout) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
            // A count of zero reads "None yet" for Total and Reviewed, but "All done!" for Due.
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
            StatCard(
                icon = "🔔",
                label = "Due",
                value = if (uiState.due == 0) "All done!" else uiState.due.toString(),
                modifier = Modifier.widthIn(max = 200.dp),
                backgroundColor = blue100,
            )
            }
        } else {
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

        // The hint shows only once loading has finished, so it does not flash while the counts are
        // still zero before load completes.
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

        // The index order (flip 0, quiz 1, add 2) must match the order of the Tab calls below. Any
        // unrecognised mode highlights tab 0.
        ScrollableTabRow(
            selectedTabIndex = when (mode) {
                "add" -> 2
                "quiz" -> 1
                else -> 0
            },
            modifier = Modifier.fillMaxWidth(),
            edgePadding = 16.dp,
        ) {
            Tab(
                selected = mode == "flip",
                onClick = { mode = "flip" },
            ) { }
            Tab(
                selected = mode == "quiz",
                onClick = { mode = "quiz" },
            ) { }
            Tab(
                selected = mode == "add",
                onClick = { mode = "add" },
            ) { }
        }

        // There is no else branch, so a mode outside the three known strings renders no content
        // under the tabs.
        when (mode) {
            "flip" -> FlipMode(uiState = uiState, viewModel = viewModel)
            "quiz" -> QuizMode(uiState = uiState, viewModel = viewModel)
            "add" -> AddCardMode(viewModel = viewModel)
        }
    }
}
