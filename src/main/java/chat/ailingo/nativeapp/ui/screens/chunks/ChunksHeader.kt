/*
 * Top item of the chunks grid: a title, a card explaining the current mode, a scrolling row of
 * mode buttons and, when categories exist, a category picker. The view model's mode,
 * selectedCategory and showCategoryMenu fields decide what is highlighted and shown. The private
 * helpers below only write those fields or call the view model's mode methods, so each tap shows
 * up on the next recomposition. Counts come from uiState: the chunk list size for "All" and each
 * category's own count for its menu entry.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.theme.Amber600

/**
 * Renders the chunks header, the mode description card, the mode buttons and the category picker
 * as the content of one lazy grid item.
 */
internal class ChunksHeader(
    private val uiState: ChunksUiState,
    private val viewModel: ChunksViewModel,
    private val context: Context,
) {
    /**
     * An extension on LazyGridItemScope, so it can only be called from inside a grid item's
     * content. ChunksHeader just carries the state, view model and context it reads.
     */
    @Composable
    operator fun LazyGridItemScope.invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("🧩 Chunks", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(8.dp))
            // The text inside follows viewModel.mode through ModeDescription.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFBEB)),
                shape = RoundedCornerShape(12.dp),
                border = CardDefaults.outlinedCardBorder().copy(brush = SolidColor(Color(0xFFFEF3C7))),
            ) { ModeDescription() }
            Spacer(Modifier.height(8.dp))
            // Horizontal scroll lets the three buttons plus the 160 dp picker run past the screen
            // width.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The first value of each pair is the key compared with viewModel.mode and passed
                // to selectChunkMode; the second is only the visible label.
                listOf("browse" to "Browse", "quiz" to "Quiz", "speak" to "🎤 Speak Drill").forEach { (modeKey, label) ->
                    OutlinedButton(
                        onClick = { selectChunkMode(modeKey, viewModel, context) },
                        colors =
                            if (viewModel.mode == modeKey) {
                                // The selected mode gets filled amber colors, and its border is
                                // dropped below, so exactly the button matching viewModel.mode
                                // stands out.
                                ButtonDefaults.outlinedButtonColors(
                                    containerColor = Amber600,
                                    contentColor = Color.White,
                                )
                            } else {
                                // Unselected buttons keep the default outlined colors and border.
                                ButtonDefaults.outlinedButtonColors()
                            },
                        border = if (viewModel.mode == modeKey) null else ButtonDefaults.outlinedButtonBorder,
                    ) { ModeLabel(label) }
                }
                // The category picker is hidden entirely when there are no categories.
                if (uiState.categories.isNotEmpty()) {
                    // Fixed 160 dp width, so the box does not grow with a long category name; a
                    // click anywhere in it opens the menu.
                    Box(
                        modifier =
                            Modifier.width(160.dp)
                                .background(
                                  MaterialTheme.colorScheme.surfaceVariant,
                                    RoundedCornerShape(8.dp)
                                )
                                .clickable { openCategoryMenu(viewModel) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // A blank selection means no category filter and shows the chunk count,
                        // e.g. "All (12)" for twelve entries in uiState.chunks.
                        Text(
                            if (viewModel.selectedCategory.isBlank()) {
                                "All (${uiState.chunks.size})"
                            } else {
                                // A non-blank selection shows the bare category name, without its
                                // count.
                                viewModel.selectedCategory
                            },
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp),
                            fontSize = 13.sp,
                        )
                        // The menu sits inside the Box so it anchors there; its visibility lives
                        // in viewModel.showCategoryMenu, so opening and dismissing go through the
                        // view model.
                        DropdownMenu(
                            expanded = viewModel.showCategoryMenu,
                            onDismissRequest = { dismissCategoryMenu(viewModel) },
                        ) { CategoryMenuItems(uiState, viewModel) }
                    }
                }
            }
        }
    }

    /**
     * Any mode other than "quiz" or "speak", including "browse" or an unknown value, shows the
     * browse text.
     */
    @Composable
    private fun ModeDescription() {
        Text(
            when (viewModel.mode) {
                "quiz" -> "Quiz: pick the English meaning of each chunk."
                "speak" -> "Speak Drill: listen, then say the chunk in Chinese after the chime."
                else -> "Browse: tap a chunk to hear it."
            },
            modifier = Modifier.padding(12.dp),
            fontSize = 13.sp,
        )
    }
}

/**
 * Maps a button key to a view-model call. Switching to quiz or browse sets speakAborted first,
 * while "speak" goes straight to startSpeak with the context. Only the else branch sets mode
 * itself, so any other key lands there and becomes the mode; for example "x" sets mode to "x".
 */
private fun selectChunkMode(mode: String, viewModel: ChunksViewModel, context: Context) {
    when (mode) {
        "quiz" -> {
            viewModel.speakAborted = true
            viewModel.startQuiz()
        }
        "speak" -> viewModel.startSpeak(context)
        else -> {
            viewModel.speakAborted = true
            viewModel.mode = mode
        }
    }
}

/**
 * Shared 13 sp label for the mode buttons.
 */
@Composable
private fun ModeLabel(label: String) {
    Text(label, fontSize = 13.sp)
}

/**
 * Only sets the flag; the header's DropdownMenu reads it as expanded.
 */
private fun openCategoryMenu(viewModel: ChunksViewModel) {
    viewModel.showCategoryMenu = true
}

/**
 * Called for an outside tap or back press; item clicks clear the flag themselves.
 */
private fun dismissCategoryMenu(viewModel: ChunksViewModel) {
    viewModel.showCategoryMenu = false
}

/**
 * The first entry resets selectedCategory to the empty string, which the header then shows as
 * "All" with the full chunk count. Each category entry selects its name and shows its own count,
 * so a category with count 5 reads "<name> (5)". Every item also closes the menu.
 */
@Composable
private fun CategoryMenuItems(uiState: ChunksUiState, viewModel: ChunksViewModel) {
    DropdownMenuItem(
        text = { Text("All (${uiState.chunks.size})") },
        onClick = {
            viewModel.selectedCategory = ""
            viewModel.showCategoryMenu = false
        },
    )
    // One item per category, in uiState order; a repeated name gives two items that select the
    // same value.
    uiState.categories.forEach { c ->
        DropdownMenuItem(
            text = { Text("${c.category} (${c.count})") },
            onClick = {
                viewModel.selectedCategory = c.category
                viewModel.showCategoryMenu = false
            },
        )
    }
}
