/*
 * Draws one feature card row, with a large emoji on the left and a gap before a column that holds
 * a bold white title above a smaller, dimmer description.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FeaturesPageCardContent(private val emoji: String, private val title: String, private val desc: String) {
@Composable
operator fun ColumnScope.invoke() {
    Row(modifier = Modifier.padding(14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(text = emoji, fontSize = 28.sp)
        Spacer(Modifier.width(14.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Alpha 0.6 keeps the same white at 60% opacity, which places the description visually
            // below the title.
            Text(text = desc, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
        }
    }
}
}
