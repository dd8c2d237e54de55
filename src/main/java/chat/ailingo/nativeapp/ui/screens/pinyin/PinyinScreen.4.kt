package chat.ailingo.nativeapp.ui.screens.pinyin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.model.PinyinSyllableGridResponse
import chat.ailingo.nativeapp.ui.theme.Grey500
import kotlinx.coroutines.CoroutineScope

// Shows a loading indicator until the grid arrives, then a row of initials and,
// for the selected initial, its syllables with one button per tone variant.
@Composable
private fun ChartTab(grid: PinyinSyllableGridResponse?, scope: CoroutineScope) {
    if (grid == null) {
        Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }
    // An empty string means no initial is selected. This state is created only once the grid is
    // loaded, so it is lost if the grid goes back to null.
    var selectedRow by remember { mutableStateOf("") }

    Text("Tap an initial, browse syllables:", color = Grey500, fontSize = 13.sp)
    Spacer(Modifier.height(4.dp))
    val rowScroll = rememberScrollState()
    // Scrolls sideways so a long list of initials stays reachable.
    Box(Modifier.fillMaxWidth().horizontalScroll(rowScroll)) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            grid.rows.forEach { row ->
                FilterChip(
                    selected = selectedRow == row.label,
                    onClick = { selectedRow = if (selectedRow == row.label) "" else row.label },
                    label = { Text(s(row.label), fontSize = 11.sp) }
                )
            }
        }
    }

    if (selectedRow.isNotBlank()) {
        // The remembered selection can name a label missing from the current grid; then neither
        // the syllable card nor the placeholder is shown.
        val row = grid.rows.firstOrNull { it.label == selectedRow }
        if (row != null) {
            Spacer(Modifier.height(8.dp))
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))) {
                Column(Modifier.padding(12.dp)) {
                    Text("$selectedRow syllables:", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // Null cells and cells with a null or blank base are skipped.
                    row.cells.orEmpty().filterNotNull().filter { it.base?.isNotBlank() == true }.forEach { cell ->
                        val base = cell.base.orEmpty()
                        val variants = cell.variants.orEmpty()
                        // A cell with no variants is not shown at all, not even its base.
                        if (variants.isNotEmpty()) {
                            Text(s(base), fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp))
                            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
                                variants.forEach { v ->
                                    // The tone is the last digit 1..5 in the variant; tone 1 if there is none.
                                    val tone = v.lastOrNull { it in '1'..'5' }?.toString()?.toIntOrNull() ?: 1
                                    // Tones with no entry in toneColors are drawn grey.
                                    val tColor = toneColors[tone] ?: Grey500
                                    // Drops the last character as the tone digit and uses the base
                                    // if nothing is left. For example, "ma3" shows "ma" with tone
                                    // 3, and "3" shows the base with tone 3.
                                    val dn = applyTone(v.dropLast(1).ifBlank { base }, tone)
                                    TextButton(
                                        onClick = remember(base, tone) { { addPracticeChip(base, tone) } }
                                    ) {
                                        Text(dn, color = tColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    } else {
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f))) {
            Text("Tap an initial above to see its syllables", modifier = Modifier.padding(20.dp), fontSize = 13.sp, color = Grey500)
        }
    }
}
