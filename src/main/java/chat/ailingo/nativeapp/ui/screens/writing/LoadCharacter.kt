package chat.ailingo.nativeapp.ui.screens.writing

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import chat.ailingo.nativeapp.data.local.CharacterInfo
import chat.ailingo.nativeapp.data.local.CharacterLookup
import chat.ailingo.nativeapp.ui.components.withCharStroke
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── Load character data + reset state ────────────────────────────────────────
internal suspend fun loadCharacter(
    context: Context,
    selectedChar: MutableState<String>,
    charInfo: MutableState<CharacterInfo?>,
    visibleStrokes: MutableIntState,
    animProgress: MutableFloatState,
    traceStrokeIdx: MutableIntState,
    tracePoints: MutableState<List<Offset>>,
    traceScore: MutableState<Int?>,
    traceMessage: MutableState<String>,
    hintLevel: MutableIntState,
    totalHints: MutableIntState
) {
    // Lookup runs on the caller's dispatcher; only the state writes below switch to Main.
    // A character without a stroke count in characters.db takes it from writing/char-stroke.
    val info = CharacterLookup.lookup(context, selectedChar.value).let { if (it?.strokes != null) it else withCharStroke(selectedChar.value, it) }
    withContext(Dispatchers.Main) {
        charInfo.value = info
        // Every trace, score and hint value returns to its start so nothing carries over from the
        // previous character.
        visibleStrokes.intValue = 0
        animProgress.floatValue = 1f
        traceStrokeIdx.intValue = 0
        tracePoints.value = emptyList()
        traceScore.value = null
        traceMessage.value = ""
        hintLevel.intValue = 0
        totalHints.intValue = 0
    }
}
