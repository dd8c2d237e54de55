/*
 * Shows a bottom sheet that breaks a character into its components, with a radical, stroke and
 * component summary. A LaunchedEffect keyed on the character runs loadCharacterInfo on the IO
 * dispatcher. That function reads the local lookup, calls withCharStroke only when no stroke count
 * is known, then looks up each component. It reports back through three callbacks that write the
 * sheet's remembered state. The sheet shows a spinner while loading is true, then either the
 * details or a not-found notice; the two private helpers draw the bodies of the component and
 * story cards.
 */
package chat.ailingo.nativeapp.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.local.CharacterInfo
import chat.ailingo.nativeapp.data.local.CharacterLookup
import chat.ailingo.nativeapp.ui.theme.Amber600
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * CharacterDecomposeSheet — bottom sheet showing character decomposition
 * through components.
 *
 * Shows: large character + pinyin + meaning, component cards, an optional
 * story card, and a radical/strokes/components summary row.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun CharacterDecomposeSheet(
    character: String,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Null here means either still loading or not found; the loading flag is what tells the two
    // apart.
    var data by remember { mutableStateOf<CharacterInfo?>(null) }
    var componentDetails by remember { mutableStateOf<List<CharacterInfo>>(emptyList()) }
    // Starts true so the first frame shows the spinner before the effect has run.
    var loading by remember { mutableStateOf(true) }

    // Because the effect is keyed on character, a new character cancels the running load and
    // starts another. Resetting loading hides whatever data the previous character left behind.
    LaunchedEffect(character) {
        loading = true
        // Both the database reads and the network call run off the main thread, and the callbacks
        // set state from there.
        withContext(Dispatchers.IO) {
            loadCharacterInfo(context, character, data = { data = it },
                componentDetails = { componentDetails = it },
                loading = { loading = it })
        }
    }

    val sheetState = rememberModalBottomSheetState()
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color(0xFF0A0E1A),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .padding(bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The loading check comes before the data check so stale data from an earlier
            // character is never drawn mid-load.
            if (loading) {
                CircularProgressIndicator(color = Amber600)
            } else if (data != null) {
                val info = data!!

                // Large character display
                Text(
                    text = info.char,
                    color = Color.White,
                    fontSize = 64.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = info.pinyin ?: "",
                    color = Amber600,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                )
                // Long meanings are cut to 80 characters; a 100-character meaning shows only its
                // first 80.
                Text(
                    text = info.meaning?.take(80) ?: "",
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )

                // Components breakdown
                if (componentDetails.isNotEmpty()) {
                    Spacer(Modifier.height(20.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A plus sign goes before every card except the first, so three components
                        // render as card + card + card.
                        componentDetails.forEachIndexed { index, comp ->
                            if (index > 0) {
                                Text(
                                    text = "+",
                                    modifier = Modifier.padding(horizontal = 8.dp),
                                    color = Color.White.copy(alpha = 0.3f),
                                    fontSize = 24.sp,
                                )
                            }
                            Card(
                                modifier = Modifier.widthIn(min = 80.dp),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = Color.White.copy(alpha = 0.08f),
                                ),
                            ) {
                                ComponentCardContent(comp)
                            }
                        }
                    }
                }

                // Story
                if (!info.story.isNullOrBlank()) {
                    // Reached only when the story has non-whitespace text; a null, empty or blank
                    // story shows no card.
                    Spacer(Modifier.height(16.dp))
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Amber600.copy(alpha = 0.12f),
                        ),
                    ) {
                        StoryCardContent(info)
                    }
                }

                // Summary row: Radical | Strokes | Components count
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Radical",
                            color = Color.White.copy(alpha = 0.4f),
                            fontSize = 11.sp,
                        )
                        Text(info.radical ?: "?",
                            color = Color.White, fontSize = 22.sp)
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Strokes",
                            color = Color.White.copy(alpha = 0.4f),
                            fontSize = 11.sp,
                        )
                        Text(info.strokes?.toString() ?: "?",
                            color = Color.White, fontSize = 22.sp)
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Components",
                            color = Color.White.copy(alpha = 0.4f),
                            fontSize = 11.sp,
                        )
                        // This counts the looked-up components, not info.components.
                        // Self-references are filtered out and failed lookups are dropped, so the
                        // number can be lower than the raw list.
                        Text(componentDetails.size.toString(),
                            color = Color.White, fontSize = 22.sp)
                    }
                }
            } else {
                // No data found — show the character with a notice
                Text(
                    text = character,
                    color = Color.White,
                    fontSize = 48.sp,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Character not found in database",
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 14.sp,
                )
            }
        }
    }
}

/**
 * Reads the character and its components from characters.db; a character missing there, or
 * without a stroke count, takes its strokes and radical from writing/char-stroke.
 */
internal suspend fun loadCharacterInfo(
    context: Context,
    char: String,
    data: (CharacterInfo?) -> Unit,
    componentDetails: (List<CharacterInfo>) -> Unit,
    loading: (Boolean) -> Unit,
) {
    // Any exception from the lookup is treated the same as the character not being in the
    // database.
    val local = try { CharacterLookup.lookup(context, char) } catch (_: Exception) { null }
    // The server is asked only when no local stroke count exists, which includes the case where
    // local is null.
    val info = if (local?.strokes != null) local else withCharStroke(char, local)
    // Data is published before the component lookups finish, but loading stays true until the end,
    // so the UI does not show a half-filled sheet.
    data(info)
    // Components equal to the character itself are removed, and components whose lookup is null or
    // throws are dropped. For example, [A, char, B] with B failing yields only A's info.
    componentDetails(info?.components.orEmpty().filter { it != char }
        .mapNotNull { c -> try { CharacterLookup.lookup(context, c) } catch (_: Exception) { null } })
    // Cleared last, so the sheet switches from the spinner only after both data and components are
    // set.
    loading(false)
}

/** Fills strokes (and a missing radical) from the server's writing/char-stroke. */
internal suspend fun withCharStroke(char: String, local: CharacterInfo?): CharacterInfo? {
    // A failed result and a thrown exception both become null, which leads to returning local
    // unchanged.
    val cs = try { ServiceLocator.coreRepository.charStroke(char).getOrNull() } catch (_: Exception) { null }
    // A stroke count of zero or less counts as no answer, so the result may still be null when
    // local was null.
    if (cs == null || cs.strokeCount <= 0) return local
    // A radical already present locally wins over the server's. With no local entry, a new
    // CharacterInfo is built from the character and the server's radical and stroke count, with an
    // empty list and nulls in the other fields.
    return local?.copy(strokes = cs.strokeCount, radical = local.radical ?: cs.radical)
        ?: CharacterInfo(char, null, null, cs.radical, null, cs.strokeCount, emptyList(), null, null)
}

/**
 * The ColumnScope receiver lets the inner Column use align. It is called inside Card, whose
 * content is a ColumnScope.
 */
@Composable
private fun ColumnScope.ComponentCardContent(comp: CharacterInfo) {
    Column(
        modifier = Modifier.padding(12.dp).align(Alignment.CenterHorizontally),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(comp.char, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(comp.pinyin ?: "", color = Amber600, fontSize = 12.sp)
        // Only the text before the first semicolon is kept, capped at 20 characters, so "water;
        // river" shows "water". A meaning without a semicolon is kept whole before the cap.
        Text(comp.meaning?.substringBefore(";")?.take(20) ?: "", color = Color.White.copy(alpha = 0.6f), fontSize = 11.sp, textAlign = TextAlign.Center)
    }
}

@Composable
private fun StoryCardContent(info: CharacterInfo) {
    Column(modifier = Modifier.padding(14.dp)) {
        Text("Story", color = Amber600, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // The caller draws this card only for a non-blank story, so the empty-string fallback only
        // matters if the helper is used elsewhere.
        Text(info.story ?: "", color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp)
    }
}
