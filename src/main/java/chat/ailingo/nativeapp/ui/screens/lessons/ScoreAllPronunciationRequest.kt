/*
 * Holds one base64 clip and its dialogue line; invoking it sends the clip with the line's chinese
 * and pinyin text to lessonsRepository.practicePronunciation and returns that Result as is.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.DialogueLine
import chat.ailingo.nativeapp.data.model.PronunciationResponse

import kotlinx.coroutines.CoroutineScope

internal class ScoreAllPronunciationRequest(
    private val audio: String,
    private val line: DialogueLine
) {
    suspend operator fun invoke(scope: CoroutineScope): Result<PronunciationResponse> {
        return ServiceLocator.lessonsRepository.practicePronunciation(audio, line.chinese, line.pinyin)
    }
}
