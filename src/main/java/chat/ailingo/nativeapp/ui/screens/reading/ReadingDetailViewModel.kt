/*
 * Drives the reading screen. load fetches a story on the IO dispatcher, publishes it in uiState,
 * then records the open and awards reading XP. speak fetches TTS audio for text, writes it to a
 * temporary MP3 and plays it through AudioPlayer. Each update replaces uiState with a copy, so
 * Compose sees a new value.
 */
package chat.ailingo.nativeapp.ui.screens.reading

import android.media.MediaPlayer
import android.util.Base64

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import chat.ailingo.nativeapp.data.repository.ConversationRepository
import chat.ailingo.nativeapp.data.repository.CoreRepository
import chat.ailingo.nativeapp.data.repository.LessonsRepository
import chat.ailingo.nativeapp.ui.util.AudioPlayer

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReadingDetailViewModel(
    private val coreRepository: CoreRepository,
    private val conversationRepository: ConversationRepository,
    private val lessonsRepository: LessonsRepository,
) : ViewModel() {

    var uiState by mutableStateOf(ReadingDetailUiState())
        private set
    var showPinyin by mutableStateOf(false)
    var showEnglish by mutableStateOf(false)
    /**
     * Mirrors uiState.showCelebration, so the UI can dismiss the celebration without touching
     * uiState directly.
     */
    var showCelebration: Boolean
        get() = uiState.showCelebration
        set(value) { uiState = uiState.copy(showCelebration = value) }

    private var mediaPlayer: MediaPlayer? = null

    fun load(storyId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // getOrThrow turns a failed result into an exception, so the catch below stores
                // its message as error.
                val response = coreRepository.getStory(storyId).getOrThrow()
                uiState = uiState.copy(isLoading = false, story = response.story)
                // Track reading open
                coreRepository.openStory(storyId)
                coreRepository.awardXp("reading")
            } catch (e: Exception) {
                uiState = uiState.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun speak(text: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                conversationRepository.tts(text).onSuccess { result ->
                    val base64 = result.audio ?: return@launch
                    val bytes = Base64.decode(base64, Base64.DEFAULT)
                    val tmpFile = File.createTempFile("tts_", ".mp3")
                    tmpFile.writeBytes(bytes)
                    // Halts whatever AudioPlayer is playing before the new clip starts.
                    stopMediaPlayer()
                    AudioPlayer.playFile(tmpFile.absolutePath, true)
                }
            } catch (_: Exception) {}
        }
    }

    fun completeAndCelebrate(storyId: String) {
        // The flags are set at once on the caller's thread, so the celebration shows before the
        // server calls finish.
        uiState = uiState.copy(completed = true, showCelebration = true)
        viewModelScope.launch(Dispatchers.IO) {
            coreRepository.completeStory(storyId)
            coreRepository.awardXp("reading")
        }
    }

    fun setScrollPct(pct: Int) {
        uiState = uiState.copy(scrollPct = pct)
    }

    private fun stopMediaPlayer() {
        AudioPlayer.stop()
    }

    /**
     * Stops playback when the ViewModel is discarded, so audio does not outlive the screen.
     */
    override fun onCleared() {
        super.onCleared()
        stopMediaPlayer()
    }
}
