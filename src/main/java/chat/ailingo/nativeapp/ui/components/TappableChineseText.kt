package chat.ailingo.nativeapp.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Renders text where Chinese characters in short runs (up to three characters) can each be tapped
 * to open a character sheet. Longer Chinese runs and non-Chinese characters (like punctuation,
 * Latin letters, or spaces) are rendered normally.
 */
@Composable
fun TappableChineseText(
    text: String,
    fontSize: androidx.compose.ui.unit.TextUnit = 20.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    color: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified,
    modifier: Modifier = Modifier
) {
    // Keep track of the selected character for the bottom sheet
    val selectedChar = remember { mutableStateOf<String?>(null) }

    // Split the text into runs of Chinese and non-Chinese characters
    val segments = mutableListOf<String>()
    val buffer = StringBuilder()
    // Only meaningful while buffer is non-empty; the first code point of each run sets it.
    var isCurrentCJK = false
    
    // Iterate through code points (which handles full surrogate pairs correctly for characters outside BMP)
    text.codePoints().forEach { cp ->
        val char = String(Character.toChars(cp))
        // Chinese CJK range detection (U+4E00 to U+9FFF, and Extensions A at U+3400 to U+4DBF)
        val isCJK = (cp in 0x4E00..0x9FFF) || (cp in 0x3400..0x4DBF)
        
        if (buffer.isEmpty()) {
            buffer.append(char)
            isCurrentCJK = isCJK
        } else {
            if (isCJK == isCurrentCJK) {
                buffer.append(char)
            } else {
                // The type changed, so flush the finished run. Segments alternate CJK and non-CJK
                // and are never empty.
                segments.add(buffer.toString())
                buffer.clear()
                buffer.append(char)
                isCurrentCJK = isCJK
            }
        }
    }
    // Flush the last run. Empty text yields no segments, so the Row draws nothing.
    if (buffer.isNotEmpty()) {
        segments.add(buffer.toString())
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Segments are rebuilt on every recomposition because they are not remembered.
        segments.forEach { segment ->
            val isSegmentCJK = segment.codePoints().anyMatch { (it in 0x4E00..0x9FFF) || (it in 0x3400..0x4DBF) }
            
            // Segments never mix types, so one CJK code point means the whole run is CJK. The
            // limit counts code points, not chars: "你好吗" gives three tappable characters, "你好吗呢"
            // stays one plain Text.
            if (isSegmentCJK && segment.codePointCount(0, segment.length) <= 3) {
                // Split CJK segment into individual clickable characters
                val singleChars = segment.codePoints().toArray()
                singleChars.forEach { cp ->
                    val singleChar = String(Character.toChars(cp))
                    Text(
                        text = singleChar,
                        fontSize = fontSize,
                        fontWeight = fontWeight,
                        color = color,
                        modifier = Modifier.clickable {
                            // Writing the state recomposes and opens the sheet. Tapping another
                            // character replaces the one shown.
                            selectedChar.value = singleChar
                        }
                    )
                }
            } else {
                // Punctuation, spaces, Latin, or long passages of CJK which are rendered normally
                Text(
                    text = segment,
                    fontSize = fontSize,
                    fontWeight = fontWeight,
                    color = color
                )
            }
        }
    }

    // Show the character sheet while a character is selected
    selectedChar.value?.let { charToLearn ->
        CharacterDecomposeSheet(
            character = charToLearn,
            onDismiss = { selectedChar.value = null }
        )
    }
}
