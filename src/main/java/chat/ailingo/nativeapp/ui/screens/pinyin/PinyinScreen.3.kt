package chat.ailingo.nativeapp.ui.screens.pinyin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.model.PinyinChartResponse
import chat.ailingo.nativeapp.data.model.PinyinItem
import chat.ailingo.nativeapp.ui.theme.Amber600

/**
 * 拼音 basics tab - shows the tones and rules cards, plus 声母 + 韵母 charts when a chart is given
 */
@Composable
private fun BasicsTab(chart: PinyinChartResponse?) {
    // Tones card
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = Amber600.copy(alpha = 0.08f)
        )
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                "声调 声调  Tones",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            // The tone and rule lines are fixed text and show even when the chart is null.
            listOf(
                "第一声 (T1): -  high level, no rise ā shēng",
                "第二声 (T2): /  ó yīn rises ā yǎng",
                "第三声 (T3): ∨  ō yǔ dips ａ",
                "第四声 (T4): \\  ò ' falls ǎ màn",
                "轻声 (T5):  ·  -- light/neutral tone --"
            ).forEach { t ->
                Text(t, fontSize = 14.sp)
            }
        }
    }

    // This function emits sibling cards with no wrapping container, so these spacers only separate
    // them if the caller stacks them vertically.
    Spacer(Modifier.height(12.dp))

    // Pinyin rules
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                "拼音规则 Rules",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            listOf(
                "j q x + u = ü (drop the two dots): ju tu xuéxí",
                "iu → uu: niú → niu  | mǎi → mǎi -- (no change)",
                "ui + tone -- tuī: tuei/xué: -- (separate)",
                "un/ên: en is un when preceded by j/q/x: qún qúnè",
                "yi/wu/yu: yi=y, wu=w, yu=y: yīng wǔ yǔ",
                "Tones: ā á ǎ à (5 tones incl. neutral: ma)"
            ).forEach { r ->
                Text("• $r", fontSize = 13.sp)
                Spacer(Modifier.height(4.dp))
            }
            // This adds to the 4dp left by the last rule, giving 12dp above the source line.
            Spacer(Modifier.height(8.dp))
            Text(
                "Source: pinyin.info (idoc.pub/779), Wiki",
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    // Initials and finals charts
    if (chart != null) {
        // The spacer sits inside the null check, so no trailing gap is left when there is no
        // chart.
        Spacer(Modifier.height(12.dp))

        // 声母
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                // A null initials list shows the fixed count 21 in the title but draws no cells.
                Text(
                    "Initials (${chart?.initials?.size ?: 21})",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                val initCols = 4
                // Four columns per row, so 21 initials give five full rows plus a row of one,
                // which is padded with three spacers.
                for (row in (chart?.initials ?: emptyList()).chunked(initCols)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each cell and each padding spacer takes weight 1f, so every cell is a
                        // quarter of the row wide, even in a short last row.
                        row.forEach { item ->
                            Card(
                                modifier = Modifier.weight(1f),
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                                )
                            ) {
                                initialItemContent(item)
                            }
                        }
                        // Pad the last row so cells keep the same width
                        repeat(initCols - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                    // Every row is followed by this gap, including the last, so the grid ends with
                    // 6dp of space.
                    Spacer(Modifier.height(6.dp))
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // 韵母
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    "Finals (${chart?.finals?.size ?: 16})",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                val finalCols = 3
                // Three columns per row, so 16 finals give five full rows plus a row of one, which
                // is padded with two spacers.
                for (row in (chart?.finals ?: emptyList()).chunked(finalCols)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        row.forEach { item ->
                            Card(
                                modifier = Modifier.weight(1f),
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                                )
                            ) {
                                finalItemContent(item)
                            }
                        }
                        // Pad the last row so cells keep the same width
                        repeat(finalCols - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                    Spacer(Modifier.height(4.dp))
                }
            }
        }
    }
}

@Composable
private fun initialItemContent(item: PinyinItem) {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(
            text = item.character,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
        )
        // The IPA is wrapped in slashes even when empty.
        Text(
            text = "${item.pinyin} /${item.ipa}/",
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Notes are cut to one line so cells in a row stay close in height.
        Text(text = item.pinyinNote, fontSize = 10.sp, maxLines = 1)
    }
}

@Composable
private fun finalItemContent(item: PinyinItem) {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(
            text = "${item.character} /${item.ipa}/",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
        )
        // Finals get two lines because three columns leave each cell wider than the four-column
        // initials.
        Text(text = item.pinyinNote, fontSize = 10.sp, maxLines = 2)
    }
}
