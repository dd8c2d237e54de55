/*
 * Shows a FeatureGuide as a scrollable dialog. The title is drawn in the guide's accent colour,
 * followed by whatItIs, whyItMatters, each option's label and description, and finally the
 * helpSummary. The "Got it" button and a tap outside both call the same onDismiss, so the caller
 * alone decides whether the dialog stays on screen.
 */
package chat.ailingo.nativeapp.ui.components.intro

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Help for one feature: what it is, why it matters, its options and a short summary. */
@Composable
fun FeatureHelpModal(guide: FeatureGuide, onDismiss: () -> Unit) {
    // Color(guide.accent) reads the accent as a packed ARGB colour value.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Got it") } },
        title = { Text("${guide.emoji} ${guide.title}", color = Color(guide.accent), fontWeight = FontWeight.Bold) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(guide.whatItIs)
                Spacer(Modifier.height(8.dp))
                Text(guide.whyItMatters, style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(8.dp))
                // Every option is listed with no limit, so on long guides the vertical scroll set
                // above keeps the summary reachable.
                guide.options.forEach { option ->
                    Text("• ${option.label}", fontWeight = FontWeight.SemiBold)
                    Text(option.desc, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(8.dp))
                // The summary always comes last, after every option.
                Text(guide.helpSummary, fontWeight = FontWeight.Medium)
            }
        },
    )
}
