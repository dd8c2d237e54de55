/*
 * Lays out a centered celebration card inside the caller's Column. It shows a bold headline, the
 * lesson title in amber, a green-tinted full-width panel, and a full-width Continue button. The
 * function holds no state, and the button passes its click straight to onDismiss, so leaving the
 * card is up to the caller.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
 * Declared as a ColumnScope extension, so it can only be called from within a Column-like scope.
 * It then adds its own inner Column with 24dp padding and centered children.
 */
@Composable
internal fun ColumnScope.CelebrationCardContent(lessonTitle: String, onDismiss: () -> Unit) {
    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "\uD83C\uDF89 Congratulations! \uD83C\uDF89",
            color = Color.White,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // The spacers set the vertical rhythm: 8dp between headline and title, 12dp before the
        // panel, and 20dp before the button.
        Spacer(Modifier.height(8.dp))
        Text(
            lessonTitle,
            color = Amber500,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Green500.copy(alpha = 0.15f)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
            }
        }
        Spacer(Modifier.height(20.dp))
        // A 50dp height with a 25dp corner radius, exactly half the height, gives the button fully
        // rounded ends.
        Button(
            onClick = onDismiss,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(25.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Amber600)
        ) {
            Text("Continue", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}
