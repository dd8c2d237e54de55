/*
 * Draws the contents of a plan's action button inside its row: a small white spinner while that
 * plan is upgrading, otherwise a white text label.
 */
package chat.ailingo.nativeapp.ui.screens.plans

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.PlansScreenButtonLabel(
    isThisUpgrading: Boolean,
    isCurrent: Boolean,
    canUpgrade: Boolean,
): Unit = if (isThisUpgrading) {
    CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        color = Color.White,
        strokeWidth = 2.dp,
    )
} else {
    // isCurrent wins over canUpgrade; when neither holds, a dash shows instead of an action word.
    Text(
        if (isCurrent) "Current Plan" else if (canUpgrade) "Upgrade" else "—",
        color = Color.White,
    )
}
