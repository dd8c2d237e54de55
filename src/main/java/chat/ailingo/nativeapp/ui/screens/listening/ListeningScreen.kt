package chat.ailingo.nativeapp.ui.screens.listening

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.components.rememberScreenScale
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.Amber100
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Amber700
import chat.ailingo.nativeapp.ui.theme.Green500
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Grey600
import chat.ailingo.nativeapp.ui.theme.Red500
import kotlinx.coroutines.delay

@Composable
fun ListeningScreen(onNavigateToPlans: () -> Unit = {}) {
    val vm: ListeningViewModel = viewModel(factory = ViewModelFactory())
    val s = vm.state
    rememberScreenScale()
    val context = LocalContext.current
    val recorder = remember { RecordingManager(context) }
    val onDeviceStt = remember { OnDeviceSpeechRecognizer(context) }
    // Starts as "cloud" until the stored provider is read, so a tap before that read finishes uses
    // the recorder.
    var sttProvider by remember { mutableStateOf("cloud") }
    LaunchedEffect(Unit) {
        sttProvider = ServiceLocator.tokenManager.getSttProvider()
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 14.dp, vertical = 10.dp)) {
        Text("👂 Listening Practice", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text("Train your ear with AI-generated exercises", color = Grey600, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))

        // Type selector
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Each four-string list is destructured in order as type key, emoji, title and
            // description.
            for ((t, emoji, title, desc) in listOf(
                listOf("comprehension", "📖", "Comprehension", "Listen to a passage and answer questions"),
                listOf("dictation", "✍️", "Dictation", "Type what you hear spoken in Chinese"),
                listOf("dialogue", "💬", "Dialogue", "Listen to a conversation and respond"),
            )) {
                val sel = s.exType == t
                Surface(Modifier.weight(1f).clickable { vm.setType(t) }, shape = RoundedCornerShape(10.dp),
                    color = if (sel) Amber600.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                    border = if (sel) BorderStroke(1.5.dp, Amber600) else null) {
                    Column(Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(emoji, fontSize = 20.sp)
                        Text(title, color = if (sel) Amber700 else MaterialTheme.colorScheme.onSurface, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                        Text(desc, color = if (sel) Amber700.copy(alpha = 0.7f) else Grey500, fontSize = 9.sp, lineHeight = 12.sp, textAlign = TextAlign.Center, maxLines = 2)
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))

        // Level selector
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            FilterChip(selected = s.level == "my_level", onClick = { vm.setLevel("my_level") },
                label = { Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("My Level", fontSize = 12.sp)
                }})
            for (l in listOf("beginner", "intermediate", "advanced")) {
                FilterChip(selected = s.level == l, onClick = { vm.setLevel(l) },
                    label = { Text(l.replaceFirstChar { it.uppercase() }, fontSize = 12.sp) })
            }
        }

        // Speed selector
        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("Speed:", color = Grey600, fontSize = 13.sp)
            Spacer(Modifier.width(4.dp))
            for (spd in listOf(0.5f, 0.75f, 1.0f, 1.2f)) {
                // Speeds are compared after rounding to one decimal, not as raw floats. For
                // example, 0.75 rounds to "0.8", so a new 0.8 chip would light up together with
                // the 0.75 chip.
                val sel = String.format("%.1f", s.speed) == String.format("%.1f", spd)
                FilterChip(selected = sel, onClick = { vm.setSpeed(spd) },
                    label = { Text("${spd}x", fontSize = 11.sp) },
                    modifier = Modifier.padding(horizontal = 2.dp))
            }
        }
        // Generate button
        Button(onClick = { vm.generate() }, Modifier.fillMaxWidth().height(44.dp),
            enabled = !s.loading, shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Amber600)) {
            // The spinner appears only during the first generation. Once an exercise exists, the
            // disabled button keeps its "New Exercise" label while the next one loads.
            if (s.loading && s.exercise == null) {
                CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            } else Text(if (s.exercise != null) "New Exercise" else "Generate", fontWeight = FontWeight.Bold)
        }

        // Loading progress bar
        if (s.loading && s.exercise == null) {
            // This counter lives inside the loading branch, so it is discarded when loading ends.
            // The next generation starts again from 0.
            var elapsed by remember { mutableIntStateOf(0) }
            // This loop is cancelled when the branch leaves composition. The first tick comes
            // after one second, so the label starts at 0s.
            LaunchedEffect(Unit) {
                delay(1000)
                while (true) { elapsed++; delay(1000) }
            }
            // Rough expected generation times in seconds for each exercise type.
            val estimate = when (s.exType) { "dialogue" -> 30; "dictation" -> 20; else -> 15 }
            Spacer(Modifier.height(16.dp))
            // The bar is capped at 0.95 so it never looks finished before the exercise arrives.
            // For example, dictation with ~20s shows 0.5 at 10s and stays at 0.95 from 19s onward.
            // Passing a lambda lets the bar read elapsed on every tick.
            val progress = remember(estimate) { { (elapsed.toFloat() / estimate).coerceIn(0f, 0.95f) } }
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp))
            )
            Text(
                "Generating ${s.exType}... ${elapsed}s / ~${estimate}s",
                color = Grey500, fontSize = 12.sp,
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                textAlign = TextAlign.Center
            )
        }

        // An error is shown only when there is no exercise. A failure after an exercise already
        // exists leaves that exercise on screen.
        if (s.error != null && s.exercise == null) {
            Spacer(Modifier.height(8.dp))
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), colors = CardDefaults.cardColors(containerColor = Red500.copy(alpha = 0.1f))) {
                Text("Error: ${s.error}", Modifier.padding(12.dp), color = Red500, fontSize = 12.sp)
            }
        }

        if (s.exercise != null) {
            Spacer(Modifier.height(12.dp))

            // Exercise content: by type
            when (s.exercise.type) {
                "comprehension" -> ComprehensionView(s, vm)
                "dictation" -> DictationView(s, vm, onMic = onDictMic@{ si ->
                    if (s.recordingQuestion == si) {
                        onDeviceStt.stopListening()
                        recorder.stopManually()
                        vm.setRecording(-1)
                        return@onDictMic
                    }
                    // Without permission the tap does nothing, and no slot is marked as recording.
                    if (!recorder.hasPermission()) return@onDictMic

                    // The on-device engine is used only when the stored provider is "ondevice" and
                    // the recognizer reports it is available. Every other case falls back to the
                    // recorder.
                    if (sttProvider == "ondevice" && onDeviceStt.isAvailable()) {
                        vm.setRecording(si)
                        onDeviceStt.startListening(
                            language = "zh-CN",
                            onResult = { text ->
                                if (text.isNotBlank()) {
                                    // Reads vm.state when the transcript arrives rather than the
                                    // captured s, so the answer goes to whichever exercise is
                                    // current at that moment. An index below the question count
                                    // fills that question's answer. An index equal to the count
                                    // fills the main dictation text, and any higher index is
                                    // dropped.
                                    val exAns = (vm.state.exercise?.questions ?: emptyList()).size
                                    if (si < exAns) vm.setAnswer(si, text)
                                    else if (si == exAns) vm.setDictationText(text)
                                }
                            },
                            onError = { vm.setRecording(-1) },
                            onEnd = { vm.setRecording(-1) }
                        )
                    } else {
                        vm.setRecording(si)
                        recorder.startRecording(
                            silenceDurationMs = 1500,
                            onResult = { u ->
                                vm.setRecording(-1)
                                if (!u.transcript.isNullOrBlank()) {
                                    // The same index rule as the on-device path. The recording
                                    // flag is cleared first, so it resets even when the transcript
                                    // is null or blank.
                                    val exAns = (vm.state.exercise?.questions ?: emptyList()).size
                                    if (si < exAns) vm.setAnswer(si, u.transcript!!)
                                    else if (si == exAns) vm.setDictationText(u.transcript!!)
                                }
                            },
                        )
                    }
                })
                "dialogue" -> DialogueView(s, vm)
            }

            // Submit button
            if (s.result == null) {
                Spacer(Modifier.height(12.dp))
                // The button needs every answer filled in and no request in flight.
                Button(onClick = { vm.check() }, Modifier.fillMaxWidth(),
                    enabled = !s.loading && vm.allAnswered(),
                    colors = ButtonDefaults.buttonColors(containerColor = Green600)) {
                    Text(if (s.exercise?.type == "dictation") "Check Answer" else "Submit Answers", fontWeight = FontWeight.Bold)
                }
            }

            // Results
            s.result?.let { r ->
                Spacer(Modifier.height(12.dp))
                val bg = when { r.score >= 80 -> Green500.copy(alpha = 0.12f); r.score >= 60 -> Amber100.copy(alpha = 0.12f); else -> Red500.copy(alpha = 0.1f) }
                val fg = when { r.score >= 80 -> Green600; r.score >= 60 -> Amber600; else -> Red500 }
                Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = bg)) {
                    Column(Modifier.padding(14.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("${r.score}%", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = fg)
                        Text(when { r.score >= 80 -> "Excellent!"; r.score >= 60 -> "Good job!"; else -> "Keep practicing!" }, color = Grey600, fontSize = 13.sp)
                        // The XP line is hidden when no XP was awarded.
                        if (r.xpAwarded > 0) { Spacer(Modifier.height(4.dp)); Text("+${r.xpAwarded} XP", color = Amber600, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                    }
                }
                if (s.exercise?.type == "dictation") {
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = {
                        vm.generate()
                    }, Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Amber600)) { Text("🔒 Get More Exercises with Example Plus", fontWeight = FontWeight.Bold, fontSize = 12.sp) }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}
