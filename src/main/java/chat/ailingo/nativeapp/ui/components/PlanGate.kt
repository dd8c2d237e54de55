/*
 * Shows an upgrade prompt over a screen when the user's plan lacks a named feature, and otherwise
 * draws nothing. When first composed, and again whenever `feature` changes, it fetches the plan
 * status off the main thread and stores it in remembered state. Storing the result triggers a
 * recomposition that decides whether to gate. Until a fetch succeeds, or if it fails, the status
 * stays null and no overlay is drawn. The caller decides where the button leads through
 * `onNavigateToPlans`.
 */
package chat.ailingo.nativeapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.PlanStatusResponse
import chat.ailingo.nativeapp.ui.theme.amber600

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun PlanGateOverlay(
    feature: String,
    label: String,
    onNavigateToPlans: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Null means not loaded yet or the fetch failed. Because `remember` has no key, a previous
    // status survives a change of `feature` until the new fetch succeeds.
    var planStatus by remember { mutableStateOf<PlanStatusResponse?>(null) }

    // Keyed on `feature`, so a new feature name cancels and restarts the fetch. Failure results
    // and exceptions are both ignored, which leaves the old value in place.
    LaunchedEffect(feature) {
        withContext(Dispatchers.IO) {
            try {
                ServiceLocator.coreRepository.planStatus().onSuccess { planStatus = it }
            } catch (_: Exception) {}
        }
    }

    // The screen is gated only when a status is loaded, the plan is none of the four listed, and
    // the feature's flag is not true. A null `features` object or a null flag counts as not
    // granted. For example, plan "free" with feature "hsk_exam" and a null `hskExam` gives true.
    // Unknown feature names never gate, and `== true` turns a null status into false.
    val isGated = planStatus?.let { p ->
        val plan = p.plan
        if (plan == "admin" || plan == "yearly" || plan == "pro" || plan == "lifetime") return@let false
        when (feature) {
            "hsk_exam" -> p.features?.hskExam != true
            "customStories" -> p.features?.customStories != true
            "customChunks" -> p.features?.customChunks != true
            else -> false
        }
    } == true

    // Returning here emits no UI, so the caller's content shows unchanged.
    if (!isGated) return

    Box(modifier = modifier.fillMaxSize()) {
        // A translucent scrim dims the content beneath the prompt.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.15f))
                .clickable(enabled = false) {}
        )
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
                elevation = CardDefaults.cardElevation(defaultElevation = 12.dp),
                border = CardDefaults.outlinedCardBorder(enabled = false).copy(brush = SolidColor(Color(0xFFFBBF24)))
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("⭐", fontSize = 24.sp)
                    // The weight lets the text take the leftover width, so the button keeps its
                    // natural size at the end of the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Upgrade to unlock $label", color = Color(0xFFFBBF24), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text("Full access with Pro Monthly or Yearly plan", color = Color(0xFF94A3B8), fontSize = 12.sp)
                    }
                    // The button only invokes the callback. The overlay disappears only when a
                    // later status stops gating.
                    Button(
                        onClick = onNavigateToPlans,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = amber600),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                    ) {
                        Text("Upgrade →", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
