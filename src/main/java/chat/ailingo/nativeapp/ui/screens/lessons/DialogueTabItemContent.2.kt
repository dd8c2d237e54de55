package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.model.DialogueLine
import chat.ailingo.nativeapp.ui.components.ChinesText
import chat.ailingo.nativeapp.ui.components.PinyinText
import kotlinx.coroutines.CoroutineScope

/**
 * Renders one dialogue line as a card row: avatar, Chinese text, pinyin, English and a play
 * button.
 */
internal class DialogueTabItemContent(
    private val line: DialogueLine,
    private val scope: CoroutineScope,
    private val context: Context,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            // Only the exact speaker "A" gets the primary palette; every other value, including
            // other speakers or an empty string, falls back to tertiary.
            val bg = if (line.speaker == "A") MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.tertiaryContainer
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = bg)
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Uses the same "A" test as the card background so the avatar colour always
                    // matches its card.
                    val mainColor = if (line.speaker == "A") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.tertiary
                    Surface(modifier = Modifier.size(30.dp), shape = CircleShape, color = mainColor) {
                        SpeakerAvatarContent(line)
                    }
                    Spacer(Modifier.width(10.dp))
                    // Weight 1f gives the text column all the width left after the avatar and play
                    // button, so long lines wrap instead of pushing the button off the card.
                    Column(modifier = Modifier.weight(1f)) {
                        ChinesText(text = line.chinese, fontSize = 18)
                        PinyinText(text = line.pinyin)
                        Text(line.english, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                    IconButton(onClick = PlayLineClick(scope, line, context), content = { PlayLineIcon() })
                }
            }
        }
    }
}
