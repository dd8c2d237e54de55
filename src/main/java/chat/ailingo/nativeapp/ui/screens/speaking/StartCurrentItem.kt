package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context
import android.media.ToneGenerator

import chat.ailingo.nativeapp.data.model.SpeakTestWord

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun SpeakTestViewModel.startCurrentItem(direction: String, context: Context, enText: String, item: SpeakTestWord) {
    try {
        if (direction == "en2cn") {
            // EN → ZH: play English TTS, then user speaks Chinese
            playTTS(context, enText, "en-US-JennyMultilingualNeural", 0.9f)
            delay(1500)
            // Multi-character Chinese with on-device STT records straight away; single characters
            // and other providers get the beep and prompt first.
            if (sttProvider == "ondevice" && item.chinese.trim().length > 1) {
                // For multi-char Chinese with on-device STT, auto-record directly
                withContext(Dispatchers.Main) { startRecording(context, item) }
            } else {
                // Otherwise beep and prompt before recording
                withContext(Dispatchers.Main) {
                    toneGen.startTone(ToneGenerator.TONE_PROP_ACK, 100)
                    // The tone and the prompt state are set together on Main before recording
                    // starts.
                    uiState = uiState.copy(status = "\uD83C\uDFA4 Say in Chinese", isRecNow = true)
                }
                // A 300 ms gap separates the beep from the start of recording.
                delay(300)
                withContext(Dispatchers.Main) { startRecording(context, item) }
            }
        } else {
            // ZH → EN: play Chinese TTS, then user speaks English
            playTTS(context, item.chinese, null, 0.8f)
            delay(1000)
            // This tests the Chinese text even here, where the answer is English.
            if (sttProvider == "ondevice" && item.chinese.trim().length > 1) {
                // Same on-device condition as above: auto-record directly
                withContext(Dispatchers.Main) { startRecording(context, item) }
            } else {
                // Otherwise beep and prompt before recording
                withContext(Dispatchers.Main) {
                    toneGen.startTone(ToneGenerator.TONE_PROP_ACK, 100)
                    uiState = uiState.copy(status = "\uD83C\uDFA4 Say in English", isRecNow = true)
                }
                delay(300)
                withContext(Dispatchers.Main) { startRecording(context, item) }
            }
        }
    } catch (e: Exception) {
        // Any exception from TTS, the delays or recording ends here; the item is not retried.
        withContext(Dispatchers.Main) {
            uiState = uiState.copy(status = "\u274C Audio error")
        }
    }
}
