/*
 * Renders one HSK word as a row: the word in large tappable text, optional pinyin and definition,
 * and a trailing button that asks the view model to toggle the word's flashcard. The caller passes
 * isToggling and inFlashcards, so the button's enabled state and icon come from state held outside
 * this composable, which only reads them.
 */
package chat.ailingo.nativeapp.ui.screens.hsk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import chat.ailingo.nativeapp.data.model.HskWord
import chat.ailingo.nativeapp.ui.components.TappableChineseText
import chat.ailingo.nativeapp.ui.theme.amber600
import chat.ailingo.nativeapp.ui.theme.dimText

@Composable
internal fun ColumnScope.HskExamCardContent(
    isToggling: Boolean,
    word: HskWord,
    viewModel: HskViewModel,
    inFlashcards: Boolean,
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all the width the icon button leaves, so a long
        // definition wraps instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.Bottom) {
                TappableChineseText(text = word.word, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                // The pinyin and its spacer are skipped together when pinyin is null or blank, so
                // no stray 8dp gap follows the word.
                if (!word.pinyin.isNullOrBlank()) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = word.pinyin,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        color = amber600,
                    )
                }
            }
            if (!word.definition.isNullOrBlank()) {
                Text(
                    text = word.definition,
                    fontSize = 14.sp,
                    color = dimText(),
                    maxLines = 3,
                )
            }
        }
        // The button is disabled while isToggling is true, so repeated taps cannot call
        // toggleFlashcard again for the same word.
        IconButton(
            onClick = { viewModel.toggleFlashcard(word) },
            enabled = !isToggling,
        ) {
            FlashcardIcon(isToggling = isToggling, inFlashcards = inFlashcards)()
        }
    }
}
