/*
 * Shows the user's plan as a small bold white label, falling back to FREE when the state has no
 * plan.
 */
package chat.ailingo.nativeapp.ui.screens.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ProfilePlanBadge(uiState: ProfileUiState) {
    // Uppercasing means a plan of "pro" displays as PRO, and a null plan displays as FREE.
    val plan = (uiState.plan ?: "FREE").uppercase()
    Text(
        text = plan,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
        color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold,
    )
}
