package chat.ailingo.nativeapp.ui.screens.flashcards

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.saveable.rememberSaveable
import chat.ailingo.nativeapp.ui.components.FlashcardsSkeleton
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Blue600
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Red500
import chat.ailingo.nativeapp.ui.theme.bodyText
import chat.ailingo.nativeapp.ui.util.LocalWindowSizeClass
import chat.ailingo.nativeapp.ui.util.isCompact
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Composable
private fun FlipMode(
    uiState: FlashcardsUiState,
    viewModel: FlashcardsViewModel,
) {
    val wsc = LocalWindowSizeClass.current
    if (uiState.isLoading) {
        FlashcardsSkeleton()
        return
    }

    // Returning here keeps every later "% uiState.deck.size" from dividing by zero. Each
    // wrap-around below depends on the deck holding at least one card.
    if (uiState.deck.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🃏", fontSize = 48.sp)
                Text("No flashcards yet!", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Complete lessons to auto-generate, or add your own.",
                    color = Grey500,
                )
            }
        }
        return
    }

    // These saveable states only exist while the deck is shown. While the loading or empty branch
    // is displayed they leave composition, so index, flip and direction reset to their defaults
    // afterwards.
    var currentIndex by rememberSaveable { mutableIntStateOf(0) }
    var flipped by rememberSaveable { mutableStateOf(false) }
    // Toggling direction changes only which side is shown first. It leaves flipped and the index
    // as they are.
    var chineseFirst by rememberSaveable { mutableStateOf(true) }  // CN→EN or EN→CN

    // A restored index can point past the end if the deck shrank. In that case nothing is drawn
    // rather than throwing.
    val card = uiState.deck.getOrNull(currentIndex) ?: return

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // ── Header — title + actions ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text("🃏", fontSize = 20.sp)
                Spacer(modifier = Modifier.width(6.dp))
                Text("Flashcards", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            // Count
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Amber600.copy(alpha = 0.15f),
            ) {
                // The counter is 1-based for display, while currentIndex stays 0-based.
                Text(
                    "${currentIndex + 1}/${uiState.deck.size}",
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    color = Amber600,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Direction toggle
            Surface(
                modifier = Modifier
                    .clickable { chineseFirst = !chineseFirst },
                shape = RoundedCornerShape(12.dp),
                color = Blue600.copy(alpha = 0.15f),
            ) {
                Text(
                    if (chineseFirst) "CN→EN" else "EN→CN",
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    color = Blue600,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // ── Progress dots ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // One dot per card. The current dot is drawn at 12dp and the others at 6dp. The
            // current dot and every earlier one are amber; later ones use the body text colour.
            uiState.deck.forEachIndexed { i, _ ->
                Box(
                    modifier = Modifier
                        .padding(horizontal = 3.dp, vertical = 0.dp)
                        .size(if (i == currentIndex) 12.dp else 6.dp)
                        .clip(CircleShape)
                        .background(
                            if (i <= currentIndex) Amber600
                            else bodyText()
                        ),
                )
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        // ── Flip card ──
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A missing Chinese field is shown as an empty string rather than hiding the card.
            PremiumFlipCard(
                chinese = card.chinese ?: "",
                pinyin = card.pinyin,
                english = card.english,
                flipped = flipped,
                onFlip = { flipped = !flipped },
                chineseFirst = chineseFirst,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 280.dp, max = 440.dp)
                    .clickable { flipped = !flipped }
                    .pointerInput(Unit) {
                        // A horizontal drag always moves forward; there is no backward swipe. The
                        // modulo wraps from the last card to the first: with 5 cards, index 4 goes
                        // to 0.
                        detectHorizontalDragGestures { _, _ ->
                            // Simple swipe — next card
                            currentIndex = (currentIndex + 1) % uiState.deck.size
                            // A newly shown card always starts front side up.
                            flipped = false
                        }
                    },
            )
        }

        // ── Review rating buttons (visible once flipped) ──
        Column(
            modifier = Modifier.graphicsLayer { alpha = if (flipped) 1f else 0f },
            horizontalAlignment = Alignment.Start,
        ) {
            // An alpha of 0 only hides the drawing. The column keeps its space, so the card above
            // does not resize when the card is revealed.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                "How well did you know this?",
                color = Grey500,
                fontSize = 12.sp,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // A card with a null id is still rated; reviewCard receives an empty id for it.
                val id = card.id ?: ""
                // Each rating button reviews first and then advances, so the id sent is always the
                // card that was on screen. Scores sent are 1, 3, 4 and 5; no button sends 2.
                OutlinedButton(
                    onClick = {
                        viewModel.reviewCard(id, 1)
                        flipped = false
                        currentIndex = (currentIndex + 1) % uiState.deck.size
                    },
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Red500,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text("😬 Hard", fontSize = 12.sp)
                }
                OutlinedButton(
                    onClick = {
                        viewModel.reviewCard(id, 3)
                        flipped = false
                        currentIndex = (currentIndex + 1) % uiState.deck.size
                    },
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Amber600,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text("🤔 OK", fontSize = 12.sp)
                }
                OutlinedButton(
                    onClick = {
                        viewModel.reviewCard(id, 4)
                        flipped = false
                        currentIndex = (currentIndex + 1) % uiState.deck.size
                    },
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Green600,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text("🙂 Good", fontSize = 12.sp)
                }
                OutlinedButton(
                    onClick = {
                        viewModel.reviewCard(id, 5)
                        flipped = false
                        currentIndex = (currentIndex + 1) % uiState.deck.size
                    },
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Green600,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text("😎 Easy", fontSize = 12.sp)
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // ── Bottom controls: flip / audio / nav ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Prev
            IconButton(onClick = {
                currentIndex = (currentIndex - 1 + uiState.deck.size) % uiState.deck.size
                flipped = false
            }) {
                // Adding the deck size before the modulo keeps the value non-negative, since
                // Kotlin's % takes the sign of the dividend. With 5 cards, index 0 goes to (0 - 1
                // + 5) % 5 = 4.
                Text("◀", fontSize = 20.sp)
            }

            // Speak
            val context = LocalContext.current
            // This is plain remember, so the spinner flag is not saved across configuration
            // changes, unlike the card state above.
            var speaking by remember { mutableStateOf(false) }
            IconButton(onClick = {
                speaking = true
                MainScope().launch(Dispatchers.IO) {
                    // Declared before assignment so the init callback can refer to the engine it
                    // belongs to. The callback may run after the constructor returns, which is why
                    // it uses null-safe calls.
                    var tts: TextToSpeech? = null
                    tts = TextToSpeech(context) { status ->
                        if (status == TextToSpeech.SUCCESS) {
                            // A fresh engine is built on every tap, so the language has to be set
                            // each time before speaking. QUEUE_FLUSH drops anything still queued
                            // on that engine.
                            tts?.language = Locale.SIMPLIFIED_CHINESE
                            tts?.speak(card.chinese ?: "", TextToSpeech.QUEUE_FLUSH, null, card.id)
                        }
                        // The spinner is cleared whatever the init status, so a failed engine also
                        // stops it. It stops when init finishes, not when speech ends.
                        speaking = false
                    }
                }
            }) {
                if (speaking) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Default.VolumeUp, "Speak", tint = Amber600)
                }
            }

            // Flip button (center)
            Surface(
                modifier = Modifier.clickable { flipped = !flipped },
                shape = RoundedCornerShape(22.dp),
                color = Amber600.copy(alpha = 0.1f),
            ) {
                Row(
                    modifier = Modifier.padding(
                        horizontal = if (wsc.isCompact()) 12.dp else 24.dp,
                        vertical = 12.dp,
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon and label show the action the tap will take, not the current side.
                    Text(if (!flipped) "👁" else "🔄", fontSize = 16.sp)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        if (!flipped) "Reveal" else "Flip Back",
                        color = Amber600, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // Next
            IconButton(onClick = {
                currentIndex = (currentIndex + 1) % uiState.deck.size
                flipped = false
            }) {
                Text("▶", fontSize = 20.sp)
            }
        }
    }
}
