/*
 * Draws one syllable cell: the syllable text is centered in a full-width padded box, and a
 * recorded syllable is shown bold in green with a check mark and a small play button in the
 * top-left corner. The two MutableState holders are never read here; they are only handed to
 * playSyllable when the button is clicked, so the caller owns the shared playback state.
 */
package chat.ailingo.nativeapp.ui.screens.admin

import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Green600

/**
 * Inner content for each syllable cell in the voice-profile grid.
 */
@Composable
fun VoiceProfileSyllableContent(
  isRecorded: Boolean,
  syllable: String,
  activePlayer: MutableState<MediaPlayer?>,
  playingSyllable: MutableState<String?>,
) {
  // TopStart only sets the default for children; the Column overrides it with Center, so the icon
  // and the text are placed independently and can overlap in a narrow cell.
  Box(
    contentAlignment = Alignment.TopStart,
    modifier = Modifier
      .fillMaxWidth()
      .padding(horizontal = 4.dp, vertical = 6.dp),
  ) {
    if (isRecorded) {
      // The click lambda is remembered with syllable as its key, so the same instance is reused
      // across recompositions until the syllable changes.
      Icon(
        Icons.Default.PlayArrow,
        contentDescription = "Play",
        tint = Color.White,
        modifier = Modifier
          .size(16.dp)
          .align(Alignment.TopStart)
          .background(Amber600.copy(alpha = 0.8f), CircleShape)
          .clickable(
            onClick = remember(syllable) {
              { playSyllable(syllable, activePlayer, playingSyllable) }
            },
          ),
      )
    }
    Column(
      modifier = Modifier.align(Alignment.Center),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Weight and color both follow isRecorded; for example, false gives normal weight in the
      // theme's onSurface color.
      Text(
        text = syllable,
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        fontWeight = if (isRecorded) FontWeight.Bold else FontWeight.Normal,
        color = if (isRecorded) Green600 else MaterialTheme.colorScheme.onSurface,
      )
      // An unrecorded cell shows only the syllable, with no check mark below it.
      if (isRecorded) {
        Text("✓", fontSize = 10.sp, color = Green600)
      }
    }
  }
}
