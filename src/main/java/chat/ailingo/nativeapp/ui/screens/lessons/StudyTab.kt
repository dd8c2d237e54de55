package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.LessonDetail
import chat.ailingo.nativeapp.data.model.PhraseSchema
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.components.TappableChineseText
import java.io.File
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Study tab: the lesson's phrases with audio and pinyin, and "Test me" (hear, say, score). */
@Composable
internal fun StudyTab(lesson: LessonDetail, viewModel: LessonDetailViewModel) {
    val phrases = lesson.phrases.orEmpty()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val recordingManager = remember { RecordingManager(context) }
    val onDeviceStt = remember { OnDeviceSpeechRecognizer(context) }
    val playJob = remember { mutableStateOf<Job?>(null) }
    val activePlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val isRecording = remember { mutableStateOf(false) }
    val sttProvider = remember { mutableStateOf("cloud") }
    val testMeActive = remember { mutableStateOf(false) }
    val testMeStatus = remember { mutableStateOf("") }
    val testMeCorrectSet = remember { mutableStateOf(mutableSetOf<Int>()) }
    val testMeConsecutiveFails = remember { mutableIntStateOf(0) }
    val testMeSkipAvailable = remember { mutableStateOf(false) }
    val testMeFeedback = remember { mutableStateOf("") }
    val testMeRetry = remember { mutableStateOf(false) }
    val testMeMistake = remember { mutableStateOf(false) }
    val testMeComplete = remember { mutableStateOf(false) }
    val lastRmsTime = remember { mutableLongStateOf(0L) }
    val currentRms = remember { mutableFloatStateOf(0f) }

    LaunchedEffect(Unit) { sttProvider.value = ServiceLocator.tokenManager.getSttProvider() }
    DisposableEffect(Unit) { StudyTabOnDispose(recordingManager, onDeviceStt, activePlayer) }

    fun testFrom(idx: Int) = playAndRecord(
        phrases, recordingManager, scope, playJob, activePlayer, isRecording, testMeStatus, context,
        onDeviceStt, sttProvider, viewModel, testMeCorrectSet, testMeConsecutiveFails, testMeSkipAvailable,
        testMeFeedback, testMeRetry, testMeMistake, testMeComplete, lastRmsTime, currentRms, idx,
    )

    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        if (!testMeActive.value) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = {
                    testMeCorrectSet.value = mutableSetOf()
                    testMeConsecutiveFails.intValue = 0
                    testMeSkipAvailable.value = false
                    testMeFeedback.value = ""
                    testMeRetry.value = false
                    testMeMistake.value = false
                    testMeComplete.value = false
                    testMeActive.value = true
                    if (phrases.isNotEmpty()) testFrom(0) else testMeComplete.value = true
                }) { Text("🎤 Test me") }
                OutlinedButton(onClick = SaveProgressAction(scope, viewModel, phrases.size)) { Text("✅ Done studying") }
            }
        } else {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                Column(modifier = Modifier.padding(12.dp)) {
                    // Worked out here, where the card recomposes: the set is added to in place.
                    val pending = phrases.indices.firstOrNull { it !in testMeCorrectSet.value }
                    Text("Test me: ${testMeCorrectSet.value.size}/${phrases.size}", fontWeight = FontWeight.Bold)
                    if (testMeComplete.value) {
                        Text(if (testMeMistake.value) "🎉 All phrases done!" else "🌟 Perfect run!")
                    } else {
                        pending?.let { Text("${phrases[it].chinese}  ${phrases[it].pinyin}", fontSize = 18.sp) }
                    }
                    if (testMeStatus.value.isNotEmpty()) Text(testMeStatus.value)
                    if (testMeFeedback.value.isNotEmpty()) Text(testMeFeedback.value)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (testMeRetry.value && pending != null) {
                            Button(onClick = {
                                testMeRetry.value = false; testMeFeedback.value = ""
                                testFrom(pending)
                            }) { Text("🔄 Retry") }
                        }
                        // Offered after three misses in a row: the phrase counts as done and the
                        // test moves on.
                        if (testMeSkipAvailable.value && pending != null) {
                            OutlinedButton(onClick = {
                                testMeCorrectSet.value.add(pending)
                                viewModel.saveProgress(testMeCorrectSet.value.size, phrases.size, "test", testMeCorrectSet.value.toList(), !testMeMistake.value)
                                testMeConsecutiveFails.intValue = 0
                                testMeSkipAvailable.value = false
                                testMeRetry.value = false
                                testMeFeedback.value = ""
                                val next = phrases.indices.firstOrNull { it !in testMeCorrectSet.value }
                                if (next != null) testFrom(next) else testMeComplete.value = true
                            }) { Text("⏭ Skip") }
                        }
                        TextButton(onClick = {
                            playJob.value?.cancel(); recordingManager.stopRecording(); onDeviceStt.stopListening()
                            activePlayer.value?.release(); activePlayer.value = null
                            isRecording.value = false; testMeStatus.value = ""; testMeActive.value = false
                        }) { Text(if (testMeComplete.value) "Close" else "Stop") }
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            itemsIndexed(phrases) { _, phrase ->
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            TappableChineseText(phrase.chinese)
                            Text(phrase.pinyin, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp)
                            Text(phrase.english, fontSize = 14.sp)
                            phrase.hint?.let { Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        }
                        PhrasePlayButton(phrase.chinese)
                    }
                }
            }
        }
    }
}

/** Plays one phrase through the server voice. */
@Composable
internal fun PhrasePlayButton(text: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    DisposableEffect(Unit) { PlayButtonDisposableEffect(mediaPlayer) }
    TextButton(onClick = {
        if (isLoading.value) return@TextButton
        isLoading.value = true
        scope.launch {
            try {
                val audio = withContext(Dispatchers.IO) { ServiceLocator.conversationRepository.tts(text, 0.85f) }.getOrNull()?.audio
                if (!audio.isNullOrEmpty()) {
                    val file = File(context.cacheDir, "phrase.mp3")
                    withContext(Dispatchers.IO) { file.writeBytes(Base64.getDecoder().decode(audio)) }
                    mediaPlayer.value?.release()
                    mediaPlayer.value = MediaPlayer().apply { setDataSource(file.absolutePath); prepare(); start() }
                }
            } catch (_: Exception) {}
            resetPlayButtonLoading(isLoading)
        }
    }) { Text(if (isLoading.value) "…" else "🔊", fontSize = 20.sp) }
}

/**
 * Test me, one phrase: speaks phrases[idx], then listens on device (RecognitionResultHandler) or
 * records (PronunciationAnalyzer); the result handlers score it and call this again for the next
 * phrase.
 */
internal fun playAndRecord(
    phrases: List<PhraseSchema>,
    recordingManager: RecordingManager,
    scope: CoroutineScope,
    playJob: MutableState<Job?>,
    activePlayer: MutableState<MediaPlayer?>,
    isRecording: MutableState<Boolean>,
    testMeStatus: MutableState<String>,
    context: Context,
    onDeviceStt: OnDeviceSpeechRecognizer,
    sttProvider: MutableState<String>,
    viewModel: LessonDetailViewModel,
    testMeCorrectSet: MutableState<MutableSet<Int>>,
    testMeConsecutiveFails: MutableIntState,
    testMeSkipAvailable: MutableState<Boolean>,
    testMeFeedback: MutableState<String>,
    testMeRetry: MutableState<Boolean>,
    testMeMistake: MutableState<Boolean>,
    testMeComplete: MutableState<Boolean>,
    lastRmsTime: MutableLongState,
    currentRms: MutableFloatState,
    idx: Int,
) {
    val phrase = phrases[idx]
    playJob.value?.cancel()
    playJob.value = scope.launch {
        testMeStatus.value = "🔊 Listen..."
        try {
            val tts = withContext(Dispatchers.IO) { ServiceLocator.conversationRepository.tts(phrase.chinese, 0.85f) }
            if (tts.isFailure) { showTtsFailed(testMeStatus); return@launch }
            val audio = tts.getOrNull()?.audio
            if (audio.isNullOrEmpty()) { playAndRecordEmptyAudio(testMeStatus, isRecording); return@launch }
            val file = File(context.cacheDir, "test_me.mp3")
            withContext(Dispatchers.IO) { file.writeBytes(Base64.getDecoder().decode(audio)) }
            val mp = MediaPlayer()
            activePlayer.value = mp
            mp.setDataSource(file.absolutePath)
            mp.setOnCompletionListener {
                activePlayer.value = null
                mp.release()
                isRecording.value = true
                if (sttProvider.value == "ondevice" && onDeviceStt.isAvailable && phrase.chinese.trim().length > 1) {
                    testMeStatus.value = "🎤 Listening..."
                    onDeviceStt.startListening(
                        language = "zh-CN",
                        onResult = RecognitionResultHandler(
                            scope, isRecording, phrase, testMeStatus, idx, viewModel, phrases, testMeCorrectSet,
                            testMeConsecutiveFails, testMeSkipAvailable, testMeFeedback, testMeRetry, testMeMistake,
                            recordingManager, playJob, activePlayer, context, onDeviceStt, testMeComplete, sttProvider,
                            lastRmsTime, currentRms,
                        ),
                        onError = PlayAndRecordErrorHandler(
                            scope, testMeFeedback, phrases, testMeStatus, testMeCorrectSet, recordingManager,
                            testMeComplete, playJob, activePlayer, isRecording, context, onDeviceStt, sttProvider,
                            viewModel, testMeConsecutiveFails, testMeSkipAvailable, testMeRetry, testMeMistake,
                            lastRmsTime, currentRms,
                        ),
                        onAudioLevel = PlayAndRecordRmsListener(lastRmsTime, currentRms),
                    )
                } else {
                    testMeStatus.value = "🎤 Recording... (auto-stop)"
                    recordingManager.startRecording(
                        onSilence = PronunciationAnalyzer(
                            scope, isRecording, testMeStatus, phrase, idx, viewModel, phrases, testMeCorrectSet,
                            testMeConsecutiveFails, testMeSkipAvailable, testMeFeedback, testMeRetry, testMeMistake,
                            recordingManager, testMeComplete, playJob, activePlayer, context, onDeviceStt, sttProvider,
                            lastRmsTime, currentRms,
                        ),
                    )
                }
            }
            mp.prepare()
            mp.start()
        } catch (e: Exception) {
            testMeStatus.value = "❌ ${e.message}"
            isRecording.value = false
        }
    }
}
