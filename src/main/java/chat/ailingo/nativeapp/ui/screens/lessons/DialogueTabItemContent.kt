/*
 * Renders one lesson dialogue line as a card in a lazy list, in one of two modes.
 * DialogueTabItemContent is the practice view: it only reads the shared active index, score map
 * and phase string, so whoever owns that state must advance it to move the highlight, fill in
 * scores and switch the status text. DialogueListenItem is the listen view: its play button hands
 * a PlayLineClick to IconButton, and each tap launches text-to-speech in the caller's coroutine
 * scope. Both views draw the same round speaker badge through SpeakerLabel.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import chat.ailingo.nativeapp.data.model.DialogueLine
import android.content.Context
import androidx.compose.material3.IconButton
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch
import chat.ailingo.nativeapp.ui.components.ChineseText
import chat.ailingo.nativeapp.ui.components.PinyinText
import chat.ailingo.nativeapp.ui.components.RecordingDebugBar
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.theme.amber600
import chat.ailingo.nativeapp.ui.theme.green500

@Composable
fun LazyItemScope.DialogueTabItemContent(
    i: Int,
    activeIdx: MutableIntState,
    scores: MutableState<Map<Int, Int>>,
    line: DialogueLine,
    userSpeaker: String,
    recordingManager: RecordingManager,
    phase: MutableState<String>
) {
    val isPast = i < activeIdx.intValue
    val isCurrent = i == activeIdx.intValue
    val isMyTurn = line.speaker == userSpeaker
    // A past line with no entry in the map gets null here, so it shows no score row.
    val score = scores.value[i]

    // Only the current line gets the highlighted container; past and future lines share
    // surfaceVariant.
    val cardColors = CardDefaults.cardColors(
        containerColor = if (isCurrent) {
            MaterialTheme.colorScheme.secondaryContainer
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        }
    )
    Card(
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = cardColors
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Speaker badge
            Surface(
                modifier = Modifier.size(30.dp),
                shape = CircleShape,
                color = if (line.speaker == "A") {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.tertiary
                }
            ) {
                SpeakerLabel(line, userSpeaker)
            }
            Spacer(modifier = Modifier.width(10.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f)
            ) {
                ChineseText(line.chinese, fontSize = 18)
                PinyinText(line.pinyin)

                // Status indicators for current user line
                if (isCurrent && isMyTurn) {
                    // The phase is matched as an exact string, and any value other than these
                    // three renders no status at all.
                    when (phase.value) {
                        "recording" -> RecordingDebugBar(
                            debugInfo = recordingManager.getDebugInfo()
                        )

                        "waiting" -> Text(
                            "🔔 Get ready...",
                            fontSize = 13.sp,
                            color = amber600
                        )

                        "scoring" -> Text(
                            "🔍 Scoring...",
                            fontSize = 13.sp,
                            color = amber600
                        )
                    }
                }

                // Score for past lines
                if (isPast && score != null) {
                    // The cut-off is 70 inclusive: a score of 70 shows "✓ 70%" in green, while 69
                    // shows "△ 69%" in amber.
                    Text(
                        (if (score >= 70) "✓" else "△") + " $score%", fontSize = 12.sp,
                        color = if (score >= 70) green500 else amber600
                    )
                }
            }
        }
    }
}

/**
 * Holds the line, scope and context so the list can render the item by calling the object with its
 * LazyItemScope.
 */
internal class DialogueListenItem(
    private val line: DialogueLine,
    private val scope: CoroutineScope,
    private val context: Context,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            // The card tint follows the same "A"-or-other split as the badge, using the container
            // variants of those colours.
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
                    val mainColor = if (line.speaker == "A") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.tertiary
                    Surface(modifier = Modifier.size(30.dp), shape = CircleShape, color = mainColor) {
                        SpeakerAvatarContent(line)
                    }
                    Spacer(Modifier.width(10.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        ChineseText(text = line.chinese, fontSize = 18)
                        PinyinText(text = line.pinyin)
                        // Unlike the practice card, the listen card also shows the English text
                        // under the pinyin.
                        Text(line.english, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                    // A fresh PlayLineClick is built on each recomposition, and each tap launches
                    // its own coroutine; nothing here cancels one that is still playing.
                    IconButton(onClick = PlayLineClick(scope, line, context), content = { PlayLineIcon() })
                }
            }
        }
    }
}

/** Letter of the line's speaker on its badge; the user's own lines show "You". */
@Composable
internal fun SpeakerLabel(line: DialogueLine, userSpeaker: String) {
    // Filling the 30dp badge and centring is what places the label in the middle of the circle.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // "You" is three letters, so it drops to 9sp to fit the small badge, while the speaker's
        // own name is drawn at 13sp.
        Text(if (line.speaker == userSpeaker) "You" else line.speaker, color = Color.White, fontSize = if (line.speaker == userSpeaker) 9.sp else 13.sp, fontWeight = FontWeight.Bold)
    }
}

/** Letter of the line's speaker on its avatar. */
@Composable
internal fun SpeakerAvatarContent(line: DialogueLine) = SpeakerLabel(line, "")

/** Plays one dialogue line in its speaker's voice. */
internal class PlayLineClick(
    private val scope: CoroutineScope,
    private val line: DialogueLine,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // onClick returns at once. The playback runs in the caller's scope, so it lasts only as
        // long as that scope does.
        scope.launch { playTTS(context, line.chinese, line.speaker) }
    }
}

@Composable
internal fun PlayLineIcon() {
    // The button's glyph is drawn as Text rather than an Icon, sized at 18sp to match the Chinese
    // text.
    Text("\uD83D\uDD0A", fontSize = 18.sp)
}
