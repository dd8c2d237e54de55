/*
 * Draws the flashcard status marker for an HSK word: a 20dp spinner while a toggle is in progress,
 * otherwise a check or plus icon. Both flags are fixed at construction, so a change in either
 * needs a new instance.
 */
package chat.ailingo.nativeapp.ui.screens.hsk

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import chat.ailingo.nativeapp.ui.theme.green600

class FlashcardIcon(private val isToggling: Boolean, private val inFlashcards: Boolean) {
    @Composable
    operator fun invoke() {
        // isToggling takes precedence: while it is true, inFlashcards is ignored.
        if (isToggling) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp
            )
        } else {
            // All three icon properties switch on inFlashcards together: a green600 check when
            // set, otherwise a plus tinted with the theme's onSurfaceVariant.
            Icon(
                imageVector = if (inFlashcards) Icons.Default.Check else Icons.Default.Add,
                contentDescription = if (inFlashcards) "In flashcards" else "Add to flashcards",
                tint = if (inFlashcards) green600 else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
