/*
 * Shows the coach summary from a CoachViewModel in one scrolling column. The column holds a title,
 * a spinner while loading, and an error with a Retry button that calls load again. Once data
 * exists, a greeting card follows, then optional stats, insights, weakest-word and next-step
 * cards. Each section appears only when its part of the data is non-null or non-empty, so a sparse
 * response draws just what it has. StatLine puts a label and its value at opposite ends of a row.
 */
package chat.ailingo.nativeapp.ui.screens.coach

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.screens.dashboard.DashboardCard
import chat.ailingo.nativeapp.ui.theme.Amber50
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Amber700
import chat.ailingo.nativeapp.ui.theme.Grey600
import chat.ailingo.nativeapp.ui.theme.Red600

/** Today's coach summary (the body inside the app shell). */
@Composable
fun CoachScreen(modifier: Modifier = Modifier) {
    val vm: CoachViewModel = viewModel(factory = ViewModelFactory())
    val s = vm.state
    // Loads once per entry into composition; Retry is the only other path that calls load.
    LaunchedEffect(Unit) { vm.load() }

    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Your Coach", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // Loading, error and data are checked separately, so a spinner, an error and earlier data
        // can all appear at once if the state holds them together.
        if (s.loading) {
            Box(Modifier.fillMaxWidth().padding(32.dp), Alignment.Center) { CircularProgressIndicator(color = Amber600) }
        }
        s.error?.let { err ->
            Text(err, color = Red600, fontSize = 13.sp)
            Button(onClick = { vm.load() }, colors = ButtonDefaults.buttonColors(containerColor = Amber600)) { Text("Retry") }
        }
        // Returning from the Column lambda ends drawing while there is no data, so every section
        // below can use d without null checks.
        val d = s.data ?: return@Column
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Amber50)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                d.greeting?.let { Text(it, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
                d.headline?.let { Text(it, fontSize = 14.sp, color = Amber700) }
                d.coachMessage?.let { Text(it, fontSize = 13.sp, color = Grey600) }
            }
        }
        d.stats?.let { st ->
            DashboardCard("📊 Stats") {
                StatLine("Total XP", "${st.totalXp}")
                StatLine("XP this week", "${st.xpThisWeek}")
                StatLine("Streak", "${st.streakCount} (best ${st.longestStreak})")
                StatLine("Words mastered", "${st.wordsMastered}")
                StatLine("Conversations this week", "${st.conversationsThisWeek}")
                StatLine("Lessons completed", "${st.lessonsCompleted}")
                st.pronunciationAvg?.let { StatLine("Pronunciation", "${it.toInt()}% ${st.pronunciationTrend.orEmpty()}") }
                st.lastActive?.let { StatLine("Last active", it) }
            }
        }
        // isNullOrEmpty smart-casts insights to non-null inside the block, which is why forEach
        // needs no safe call; the two cards below rely on the same cast.
        if (!d.insights.isNullOrEmpty()) {
            DashboardCard("💡 Insights") {
                d.insights.forEach { Text("• ${it.message.orEmpty()}", fontSize = 13.sp) }
            }
        }
        if (!d.weakestWords.isNullOrEmpty()) {
            DashboardCard("🎯 Weakest words") {
                d.weakestWords.forEach { w ->
                    StatLine(w.word.orEmpty(), "${w.avgScore.toInt()}% · ${w.attempts} tries")
                }
            }
        }
        if (!d.nextSteps.isNullOrEmpty()) {
            DashboardCard("➡️ Next steps") {
                // Each step shows its action in bold and, only when present, its reason underneath
                // in smaller grey text.
                d.nextSteps.forEach { step ->
                    Text(step.action.orEmpty(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    step.reason?.let { Text(it, fontSize = 12.sp, color = Grey600) }
                }
            }
        }
    }
}

/**
 * SpaceBetween pushes the label to the start and the value to the end of the full-width row.
 */
@Composable
private fun StatLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, fontSize = 13.sp, color = Grey600)
        Text(value, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
