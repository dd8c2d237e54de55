/*
 * Renders the trailing actions of a top bar: an XP count, a help button shown only on some routes,
 * and a settings button. The caller owns all three state holders. This code only reads totalXp and
 * writes helpRoute or showSettings when a button is clicked, so whatever observes those states
 * opens the guide or the settings.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES

/**
 * As a RowScope extension, it must be called inside a Row, and its items appear left to right in
 * the order they are emitted.
 */
@Composable
internal fun RowScope.AppBarActions(
    currentRoute: String?,
    totalXp: MutableIntState,
    helpRoute: MutableState<String?>,
    showSettings: MutableState<Boolean>,
) {
    // XP badge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Reading intValue here subscribes to totalXp, so the badge recomposes whenever the count
        // changes.
        Text(
            text = "⭐ ${totalXp.intValue}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(end = 4.dp),
        )
    }
    // Help is only offered on routes that have a feature guide.
    if (currentRoute != null && currentRoute in FEATURE_GUIDES) {
        // Captures the route seen at composition, so the guide requested matches the screen
        // showing this button.
        IconButton(onClick = { helpRoute.value = currentRoute }) {
            Icon(Icons.AutoMirrored.Filled.HelpOutline, "Help")
        }
    }
    // This code only ever sets the flag to true and never resets it to false.
    IconButton(onClick = { showSettings.value = true }) {
        Icon(Icons.Default.Settings, "Settings")
    }
}
