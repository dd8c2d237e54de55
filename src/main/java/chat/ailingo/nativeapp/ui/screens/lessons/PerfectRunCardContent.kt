/*
 * Draws the card shown after a flawless quiz: a star, a heading built from the quiz type, a fixed
 * banner, the caller's message on a tinted green panel and a full-width Continue button. It keeps
 * no state, and the button calls onDismiss directly, so closing the card is up to the caller.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.theme.Amber500
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Green500

/**
 * quizType is inserted verbatim, so "Grammar" gives the heading "Grammar Perfect!".
 */
@Composable
internal fun PerfectRunCardContent(
    quizType: String,
    onDismiss: () -> Unit,
    message: String
) {
    // The column does not fill width itself, so the fillMaxWidth panel and button stretch to the
    // caller's container minus 28dp padding on each side.
    Column(
        modifier = Modifier.padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(text = "🌟", fontSize = 56.sp)

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = "$quizType Perfect!",
            color = Amber500,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(8.dp))

        // No background is drawn here, so the white banner is legible only on a dark container.
        Text(
            text = "🏆 Perfect Run! 🏆",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Message
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Green500.copy(alpha = 0.15f)
        ) {
            // The panel's fill is this same green at 15% alpha.
            Text(
                text = message,
                modifier = Modifier.padding(16.dp),
                color = Green500,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Dismiss button
        Button(
            onClick = onDismiss,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Amber600),
            shape = RoundedCornerShape(25.dp)
        ) {
            // The 25dp corner radius is half the 50dp button height, which gives the button
            // semicircular ends.
            Text(
                text = "Continue",
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp
            )
        }
    }
}
