package chat.ailingo.nativeapp.ui.screens.pinyin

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

@Composable
fun PinyinScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var chart by remember { mutableStateOf<PinyinChartResponse?>(null) }
    var grid by remember { mutableStateOf<PinyinSyllableGridResponse?>(null) }
    var selectedTab by remember { mutableIntStateOf(0) }

    // Runs once when the screen enters composition. The chart is fetched first, then the grid, one
    // after the other.
    LaunchedEffect(Unit) {
        // Each fetch has its own try so a failure in one still lets the other load. A failed fetch
        // leaves its value null, and the tabs get that null.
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
            // The list order sets the tab index that selectedTab and the when below rely on.
            // Reordering one means reordering the other.
            listOf("Basics", "Chart", "Quiz").forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab == index,
                    onClick = { selectedTab = index },
                    text = { Text(title) },
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Any index outside 0..2 shows no tab content.
        when (selectedTab) {
            0 -> BasicsTab(chart)
            // The screen's scope is passed down so work the tab launches is cancelled when this
            // screen leaves composition.
            1 -> ChartTab(grid, scope)
            2 -> QuizTab(grid, scope)
        }
    }
}
