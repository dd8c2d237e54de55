/*
 * Chooses the read-aloud button's icon from the shared speaking flag. While a TTS request runs it
 * shows an 18 dp blue600 spinner with a 2 dp stroke; otherwise it shows the blue600 speaker icon.
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.ui.unit.dp
import chat.ailingo.nativeapp.ui.theme.blue600

/**
 * Spinner / speaker icon for the read-aloud button.
 */
@androidx.compose.runtime.Composable
internal fun ReadAloudIcon(isSpeaking: androidx.compose.runtime.MutableState<Boolean>) {
    if (readSpeaking(isSpeaking)) {
        androidx.compose.material3
            .CircularProgressIndicator(
                modifier =
                    androidx.compose.ui.Modifier
                        .size(18.dp),
                color = blue600,
                strokeWidth = 2.dp,
            )
    } else {
        // Only the idle icon has a content description; the spinner has none.
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.VolumeUp,
            contentDescription = "Read Aloud",
            tint = blue600,
        )
    }
}
