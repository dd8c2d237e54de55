/*
 * Shows a leaderboard with a weekly and a monthly tab, loading the chosen tab's list through the
 * shared core repository. Selecting a tab changes selectedTab, which restarts the load effect; the
 * effect sets loading, fetches on the IO dispatcher and then stores the entries and the user's
 * rank together. The screen state decides what is drawn: a spinner while loading, an empty-state
 * message when the list is empty, and otherwise one card per entry, with the user's own entry
 * highlighted.
 */
package chat.ailingo.nativeapp.ui.screens.leaderboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.LeaderboardEntry
import chat.ailingo.nativeapp.ui.theme.Amber100
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Amber700
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Grey700
import chat.ailingo.nativeapp.ui.theme.White

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun LeaderboardScreen() {
    val scope        = rememberCoroutineScope()
    // Starts empty; it is replaced wholesale on each load, never appended to.
    var entries      by remember { mutableStateOf(listOf<LeaderboardEntry>()) }
    // Stays null unless the loaded list contains an entry flagged as the user's, so the rank line
    // is hidden otherwise.
    var myRank       by remember { mutableStateOf<Int?>(null) }
    var loading      by remember { mutableStateOf(true) }
    var selectedTab  by remember { mutableIntStateOf(0) }

    // Keyed on the tab, so each tab loads its own list when it is selected.
    LaunchedEffect(selectedTab) {
        // Set before the fetch so the previous tab's entries are hidden behind the spinner while
        // the new list loads.
        loading = true
        withContext(Dispatchers.IO) {
            // The pair is unpacked so entries and rank come from the same fetch and always
            // describe the same tab.
            val (loadedEntries, loadedRank) = loadLeaderboard(selectedTab)
            entries = loadedEntries
            myRank = loadedRank
            loading = false
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("Leaderboard", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // Drawn only when a rank was found, e.g. an is_me entry with rank 7 shows "Your rank: #7".
        myRank?.let { Text("Your rank: #$it", color = Amber700, fontSize = 13.sp) }
        Spacer(Modifier.height(8.dp))

        TabRow(selectedTabIndex = selectedTab) {
            Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("📅 Weekly") })
            Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("🗓️ Monthly") })
        }

        Spacer(Modifier.height(12.dp))

        // Loading is checked first, so an empty list only shows the message once a fetch has
        // finished.
        if (loading) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = Amber600) }
        } else if (entries.isEmpty()) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { Text("No leaderboard data yet", color = Grey500) }
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                itemsIndexed(entries) { _, entry ->
                    val isMe = entry.is_me
                    // Ranks 1, 2 and 3 each get their own colour, and every other rank falls back
                    // to Grey700.
                    val rankColor = when(entry.rank) { 1->Color(0xFFFFD700); 2->Color(0xFFC0C0C0); 3->Color(0xFFCD7F32); else->Grey700 }
                    // Ranks past 3 get an empty medal string.
                    val medal = when(entry.rank) { 1->"🥇"; 2->"🥈"; 3->"🥉"; else->"" }
                    Card(
                        colors = CardDefaults.cardColors(containerColor = if (isMe) Amber100 else White),
                        border = if (isMe) BorderStroke(1.dp, Amber600) else null,
                        shape = RoundedCornerShape(14.dp), elevation = CardDefaults.cardElevation(1.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The first argument is true only for ranks 1 to 3, matching the cases
                        // given a medal and special colour above.
                        LeaderboardEntryContent(entry.rank in 1..3, medal, entry, rankColor)
                    }
                }
            }
        }
    }
}

// Weekly (tab 0) or monthly (tab 1) list; the rank is the user's own entry's, when it is listed.
private suspend fun loadLeaderboard(tab: Int): Pair<List<LeaderboardEntry>, Int?> {
    // Any tab value other than 0 is treated as monthly.
    val result = if (tab == 0) ServiceLocator.coreRepository.leaderboardWeekly() else ServiceLocator.coreRepository.leaderboardMonthly()
    // A failed result becomes an empty list, so an error shows the "No leaderboard data yet"
    // message rather than an error state.
    val entries = result.getOrNull().orEmpty()
    // Takes the first entry flagged is_me, so if several are flagged, only the earliest one's rank
    // is used.
    return entries to entries.firstOrNull { it.is_me }?.rank
}
