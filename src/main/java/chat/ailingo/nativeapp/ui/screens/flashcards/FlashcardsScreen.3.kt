package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.components.ChinesText
import chat.ailingo.nativeapp.ui.components.LoadingIndicator
import chat.ailingo.nativeapp.ui.components.PinyinText
import chat.ailingo.nativeapp.ui.theme.Amber100
import chat.ailingo.nativeapp.ui.theme.Amber800
import chat.ailingo.nativeapp.ui.theme.DarkCard
import chat.ailingo.nativeapp.ui.theme.Green500
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey100
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Grey900
import chat.ailingo.nativeapp.ui.theme.LocalIsDarkTheme
import chat.ailingo.nativeapp.ui.theme.Red500
import chat.ailingo.nativeapp.ui.theme.Red600
import kotlinx.coroutines.delay

// Quiz mode: shows a loading state, an empty-state prompt, or the current question
// with its options, and reveals whether the chosen answer was right.
@Composable
private fun QuizMode(uiState: FlashcardsUiState, viewModel: FlashcardsViewModel) {
    if (uiState.quizLoading) { LoadingIndicator(); return }
    if (uiState.quizQuestions.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("❓", fontSize = 48.sp); Spacer(Modifier.height(8.dp))
                Text("Need More Cards", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text("Add at least a few flashcards first.", color = Grey500)
                Spacer(Modifier.height(16.dp))
                Button(onClick = { viewModel.loadQuiz() }) { Text("Retry") }
            }
        }
        return
    }

    // rememberSaveable keeps quiz progress across configuration changes. This state is only
    // created once the loading and empty checks have passed.
    var currentIndex by rememberSaveable { mutableIntStateOf(0) }
    var score by rememberSaveable { mutableIntStateOf(0) }
    var showResult by rememberSaveable { mutableStateOf(false) }
    var selectedAnswer by rememberSaveable { mutableStateOf<String?>(null) }

    // The saved index can point past the end of the list, for example after a reload with fewer
    // questions. Nothing is drawn in that case.
    val question = uiState.quizQuestions.getOrNull(currentIndex) ?: return

    Column(
        modifier = Modifier.fillMaxSize().padding(14.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Shows a 1-based position: index 0 of 5 questions reads "1 / 5".
        Text("${currentIndex + 1} / ${uiState.quizQuestions.size}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(16.dp))

        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                ChinesText(text = question.chinese, fontSize = 36)
                // Pinyin is drawn only when it is present and not blank.
                question.pinyin?.let { if (it.isNotBlank()) PinyinText(pinyin = it) }
                Spacer(Modifier.height(24.dp))
                Text("Select the correct English:", color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Medium)
            }
        }

        Spacer(Modifier.height(16.dp))

        val isDark = LocalIsDarkTheme.current
        question.options.forEach { option ->
            val english = option.english ?: ""
            // A null english shows as an empty option. Matching is by text, so every option whose
            // text equals correctEnglish is treated as correct.
            val isCorrect = english == question.correctEnglish

            // Branch order matters: once the result is shown, the correct option is green even if
            // it was the one picked, and only a wrong pick turns red.
            val bgColor = when {
                !showResult -> if (isDark) Amber800.copy(alpha = 0.2f) else Amber100
                isCorrect -> Green500.copy(alpha = 0.3f)
                english == selectedAnswer && !isCorrect -> Red500.copy(alpha = 0.3f)
                else -> if (isDark) DarkCard else Grey100
            }

            val textColor = when {
                !showResult && isDark -> Color(0xFFEEEEEE)
                !showResult -> Grey900
                else -> Color.Unspecified
            }

            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(enabled = !showResult) {
                    selectedAnswer = english; showResult = true
                    if (isCorrect) score++
                },
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = bgColor),
            ) {
                Text(english, modifier = Modifier.padding(16.dp),
                    color = textColor,
                    fontWeight = if (isCorrect && showResult) FontWeight.Bold else FontWeight.Normal)
            }
        }

        if (showResult) {
            // Keyed on showResult, so this runs once each time a result appears. After 1500 ms it
            // clears the result, which removes this block and its effect, then moves to the next
            // question.
            LaunchedEffect(showResult) {
                delay(1500)
                showResult = false; selectedAnswer = null
                // The index never goes past the last question: with 10 questions it stops at 9.
                if (currentIndex < uiState.quizQuestions.size - 1) currentIndex++
            }
            Spacer(Modifier.height(16.dp))
            val isLast = currentIndex == uiState.quizQuestions.size - 1
            // Compares the stored pick rather than reading the score, so the message matches the
            // option that was tapped.
            val wasCorrect = selectedAnswer == question.correctEnglish
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = (if (wasCorrect) Green500 else Red500).copy(alpha = 0.1f))) {
                Text(
                    if (wasCorrect) "✅ Correct!" else "❌ Answer: ${question.correctEnglish}",
                    modifier = Modifier.padding(16.dp),
                    color = if (wasCorrect) Green600 else Red600,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The running score appears only while the final question's result is shown.
            if (isLast) {
                Spacer(Modifier.height(8.dp))
                Text("$score/${uiState.quizQuestions.size} correct", color = Grey500, fontSize = 14.sp)
            }
        }
    }
}
