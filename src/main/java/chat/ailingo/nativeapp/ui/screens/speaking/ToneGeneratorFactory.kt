/*
 * Builds a new ToneGenerator on the music stream at volume 80 on each call.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import android.media.AudioManager
import android.media.ToneGenerator

internal object ToneGeneratorFactory : () -> ToneGenerator {
    override fun invoke(): ToneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 80)
}
