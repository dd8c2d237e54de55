package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Amber700
import chat.ailingo.nativeapp.ui.theme.Brand600
import chat.ailingo.nativeapp.ui.theme.Green500
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey100
import chat.ailingo.nativeapp.ui.theme.Grey50
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Grey600
import chat.ailingo.nativeapp.ui.theme.Red500

/**
 * The three tabs of the screen; the enum value is what rememberSaveable stores.
 */
enum class FlashcardMode { STUDY, ADD, MANAGE }

@Composable
fun FlashcardsScreen(
    modifier: Modifier = Modifier,
    viewModel: FlashcardsViewModel = viewModel { FlashcardsViewModel() },
) {
    // Each new state emission recomposes the whole screen, including the header counts and the
    // active mode.
    val state by viewModel.state.collectAsState()
    // Saved across configuration changes, so rotation keeps the user in the same tab; the screen
    // opens in STUDY.
    val mode = rememberSaveable { mutableStateOf(FlashcardMode.STUDY) }

    Column(modifier = modifier.fillMaxSize()) {
        // Header
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Amber600)
                .padding(16.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("🃏 Flashcards", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color.White)

                // Due badge
                val dueCount = state.cards.count { it.isDue }
                // The due badge only shows in STUDY mode and only when at least one card is due;
                // dueCount is recounted on every recomposition of the header.
                if (dueCount > 0 && mode.value == FlashcardMode.STUDY) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White.copy(alpha = 0.3f))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                    ) {
                        Text(
                            "$dueCount due",
                            fontSize = 12.sp,
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // Mode tabs
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The Manage label embeds the card count, so it relabels whenever the card list
                // changes.
                listOf(
                    FlashcardMode.STUDY to "📖 Study",
                    FlashcardMode.ADD to "➕ Add",
                    FlashcardMode.MANAGE to "📂 Manage (${state.cards.size})",
                ).forEach { (m, label) ->
                    FilterChip(
                        selected = mode.value == m,
                        onClick = { mode.value = m },
                        label = {
                            Text(
                                label,
                                fontSize = 12.sp,
                                color = if (mode.value == m) Amber700 else Color.White,
                            )
                        },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = Color.White.copy(alpha = 0.2f),
                            selectedContainerColor = Color.White,
                        ),
                        border = FilterChipDefaults.filterChipBorder(
                            enabled = true, selected = mode.value == m,
                            borderColor = Color.Transparent, selectedBorderColor = Color.Transparent,
                        ),
                    )
                }
            }
            // Toggle flip
            if (mode.value == FlashcardMode.STUDY && state.cards.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // Flipping only makes sense while studying with at least one card, so the toggle
                // is hidden otherwise.
                TextButton(
                    onClick = { viewModel.toggleFlip() },
                    contentPadding = PaddingValues(0.dp),
                ) {
                    // The label names the side that a tap will show, so it reads the opposite of
                    // the current flipped state.
                    Text(
                        if (state.flipped) "🇬🇧 Show front" else "🇨🇳 Show answer",
                        fontSize = 12.sp, color = Color.White.copy(alpha = 0.7f),
                    )
                }
            }
        }

        // Reward animation overlay
        AnimatedVisibility(
            visible = state.rewardMessage != null,
            enter = fadeIn(androidx.compose.animation.core.tween(300)) +
                    scaleIn(androidx.compose.animation.core.tween(400, easing = androidx.compose.animation.core.EaseOutBack)),
            exit = fadeOut(),
        ) {
            // The else branch covers COMMON-style types and also a null message, which happens
            // during the exit animation.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        when (state.rewardMessage?.type) {
                            RewardType.RARE -> Amber600
                            RewardType.EPIC -> androidx.compose.ui.graphics.Color(0xFF9C27B0)
                            RewardType.LEGENDARY -> Brand600
                            else -> Green500
                        },
                    )
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The overlay body stays composed while it fades out after rewardMessage turns
                    // null, so the message is read through a null check rather than assumed
                    // present.
                    state.rewardMessage?.let { msg ->
                        Text(msg.emoji, fontSize = 40.sp)
                        Text(msg.title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = androidx.compose.ui.graphics.Color.White)
                        Text(msg.text, fontSize = 14.sp, color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.9f), textAlign = TextAlign.Center)
                        Text("+${msg.xpBonus} XP", fontSize = 12.sp, color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.7f))
                    }
                }
            }
        }

        // Only the active mode is composed; ADD needs no card state, so it receives just the view
        // model.
        when (mode.value) {
            FlashcardMode.STUDY -> StudyMode(state, viewModel)
            FlashcardMode.ADD -> AddCardMode(viewModel)
            FlashcardMode.MANAGE -> ManageMode(state.cards, viewModel)
        }
    }
}

@Composable
private fun AddCardMode(viewModel: FlashcardsViewModel) {
    val topic = rememberSaveable { mutableStateOf("") }
    // The default of 3 lies inside the slider's 1..10 range.
    val count = rememberSaveable { mutableIntStateOf(3) }
    // This flag alone gates the button and spinner; only the bulkGenerate callback sets it back to
    // false.
    val isGenerating = rememberSaveable { mutableStateOf(false) }
    val result = rememberSaveable { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("➕ Add Flashcards", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("Enter a topic and the AI will generate flashcards for you.", color = Grey500, fontSize = 13.sp)

        OutlinedTextField(
            value = topic.value,
            onValueChange = { topic.value = it },
            label = { Text("Topic", fontSize = 12.sp) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        // Count slider
        Text("Number of cards: ${count.intValue}", fontWeight = FontWeight.Medium)
        // With a range of 1 to 10 and 8 steps the slider snaps to 10 whole positions (1, 2, …,
        // 10), so toInt() only drops a zero fraction.
        Slider(
            value = count.intValue.toFloat(),
            onValueChange = { count.intValue = it.toInt() },
            valueRange = 1f..10f,
            steps = 8,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text("1", color = Grey500, fontSize = 11.sp)
            Text("10", color = Grey500, fontSize = 11.sp)
        }

        // The old result is cleared before the request so a previous message never shows beside
        // the spinner. The button stays disabled until the callback resets isGenerating, which
        // blocks a second concurrent request for the same topic.
        Button(
            onClick = {
                isGenerating.value = true
                result.value = null
                viewModel.bulkGenerate(topic.value, count.intValue) { message ->
                    isGenerating.value = false
                    result.value = message
                }
            },
            enabled = topic.value.isNotBlank() && !isGenerating.value,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(25.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Amber600),
        ) {
            if (isGenerating.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                    color = androidx.compose.ui.graphics.Color.White,
                )
                Spacer(Modifier.width(8.dp))
                Text("Generating...", color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.Bold)
            } else {
                Text("✨ Generate ${count.intValue} Cards", color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.Bold)
            }
        }

        // The message stays visible until the next Generate press clears it.
        result.value?.let { msg ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Green500.copy(alpha = 0.1f)),
            ) {
                Text(
                    msg,
                    modifier = Modifier.padding(16.dp),
                    color = Green600,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        Spacer(Modifier.weight(1f))
        Text(
            "Tip: Try topics like 'food', 'travel', 'business', or 'classical poetry'",
            color = Grey500,
            fontSize = 11.sp,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun ManageMode(cards: List<Flashcard>, viewModel: FlashcardsViewModel) {
    // groupBy keeps categories in the order they first appear in cards, and keeps each category's
    // cards in their original order.
    val grouped = cards.groupBy { it.category }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each category is one lazy item, so its header and all its cards are laid out together
        // rather than scrolled in per card.
        items(grouped.entries.toList()) { (category, categoryCards) ->
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Grey100, RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("📁 $category", fontWeight = FontWeight.Medium, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    Text("${categoryCards.size}", color = Grey500, fontSize = 11.sp)
                }
                categoryCards.forEach { card ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Grey50, RoundedCornerShape(4.dp))
                            .padding(start = 12.dp, end = 8.dp, top = 6.dp, bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(card.hanzi, fontWeight = FontWeight.Medium, fontSize = 14.sp)
                            Text(card.pinyin, fontSize = 10.sp, color = Brand600)
                            Text(card.english, fontSize = 11.sp, color = Grey600)
                        }
                        // Deletion goes by card id, not by position in the grouped list.
                        IconButton(
                            onClick = { viewModel.deleteCard(card.id) },
                            modifier = Modifier.size(32.dp),
                        ) {
                            Icon(
                                Icons.Default.Delete,
                                contentDescription = "Delete",
                                tint = Red500,
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
