/*
 * Draws a three-step intro card over a dimmed full-screen layer, for a route that has a
 * FEATURE_GUIDES entry and that IntroManager.shouldShow approves. Step 0 shows whatItIs, step 1
 * shows whyItMatters and step 2 lists the options. Next moves forward, while Skip and the last
 * button both call finish, which passes the route to IntroManager.markSeen and hides the card. The
 * shown flag and the step are remembered per route, so a new route asks IntroManager again and
 * starts from step 0.
 */
package chat.ailingo.nativeapp.ui.components.intro

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * First-visit wizard for the feature on [route]: shown while IntroManager says it is unseen, and
 * marked seen when the user finishes or skips it.
 */
@Composable
fun FeatureIntroGate(route: String?) {
    if (route == null) return
    // Keyed on route, so shouldShow is asked once per route instead of on every recomposition.
    var show by remember(route) { mutableStateOf(IntroManager.shouldShow(route)) }
    val guide = FEATURE_GUIDES[route]
    // A route without a guide draws nothing and is never passed to markSeen.
    if (!show || guide == null) return
    var step by remember(route) { mutableIntStateOf(0) }
    val finish = {
        IntroManager.markSeen(route)
        show = false
    }
    // The clickable with no indication catches every tap, so controls under the dim layer cannot
    // be reached while the card is up.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(remember { MutableInteractionSource() }, null) {},
        contentAlignment = Alignment.Center,
    ) {
        Card(Modifier.padding(24.dp)) {
            Column(Modifier.padding(20.dp)) {
                Text("${guide.emoji} ${guide.title}", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color(guide.accent))
                Spacer(Modifier.height(12.dp))
                // Any step above 1 shows the options list; step never goes past 2, because the
                // button only increments below 2.
                when (step) {
                    0 -> Text(guide.whatItIs)
                    1 -> Text(guide.whyItMatters)
                    else -> guide.options.forEach { option ->
                        Text("• ${option.label}", fontWeight = FontWeight.SemiBold)
                        Text(option.desc, style = MaterialTheme.typography.bodySmall)
                    }
                }
                Spacer(Modifier.height(16.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    TextButton(onClick = finish) { Text("Skip") }
                    // Starting from step 0, two Next taps reach step 2, where the label becomes
                    // "Let's go" and a third tap calls finish.
                    Button(onClick = { if (step < 2) step++ else finish() }) {
                        Text(if (step < 2) "Next" else "Let's go")
                    }
                }
            }
        }
    }
}
