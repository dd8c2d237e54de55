/*
 * Runs a practice screen for writing one Chinese character, drawn from the stroke outline paths
 * and median polylines in CharacterInfo. A change to selectedChar starts a load on the IO
 * dispatcher, and the Canvas then shows the result in one of three modes. Watch animates the
 * strokes in order. Trace and Memory record one drag per stroke and grade it with scoreStroke; a
 * score of 70 or more advances traceStrokeIdx. In Memory, each failure raises hintLevel, up to 3,
 * to reveal more of the expected stroke. The picker dialog searches by English text and sets
 * selectedChar, which starts the load again.
 */
package chat.ailingo.nativeapp.ui.screens.writing

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.data.local.CharacterInfo
import chat.ailingo.nativeapp.data.local.CharacterLookup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Green500
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Red500
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.sqrt
import kotlin.math.max

/**
 * Holds all of the screen's state in remembered holders, so a recomposition never resets progress;
 * only the mode chips, Retry, Reset and the character load change it.
 */
@Composable
fun NewWritingScreen() {
  val context = LocalContext.current
  val scope = rememberCoroutineScope()

  // Core state
  val selectedCharState = remember { mutableStateOf("好") }
  // Each state exists both as a holder and as a delegated var. The var is read and written in this
  // composable, while the holder itself is passed to loadCharacter.
  var selectedChar by selectedCharState
  val charInfoState = remember { mutableStateOf<CharacterInfo?>(null) }
  var charInfo by charInfoState
  val visibleStrokesState = remember { mutableIntStateOf(0) }
  var visibleStrokes by visibleStrokesState
  // A value of 1f means the current Watch stroke has finished; values below 1 draw the red
  // progress line along that stroke's median.
  val animProgressState = remember { mutableFloatStateOf(1.0f) }
  var animProgress by animProgressState
  // Blocks a second Play All from starting while one sequence is still running, and disables its
  // button meanwhile.
  var isAnimating by remember { mutableStateOf(false) }

  // Mode: 0=Watch, 1=Trace, 2=Memory
  var mode by remember { mutableIntStateOf(0) }

  // Speed: 0=Slow, 1=Normal, 2=Fast
  var speed by remember { mutableIntStateOf(1) }

  // Tracing state
  var searchText by remember { mutableStateOf("") }
  // Index of the stroke to trace next. It equals strokePaths.size once every stroke has passed, at
  // which point no stroke is highlighted.
  val traceStrokeIdxState = remember { mutableIntStateOf(0) }
  var traceStrokeIdx by traceStrokeIdxState
  val tracePointsState = remember { mutableStateOf<List<Offset>>(emptyList()) }
  var tracePoints by tracePointsState
  val traceScoreState = remember { mutableStateOf<Int?>(null) }
  var traceScore by traceScoreState
  val traceMessageState = remember { mutableStateOf("") }
  var traceMessage by traceMessageState
  // Goes from 0 to 3, rises only in Memory mode after a failed stroke, and drops back to 0 when a
  // stroke passes. totalHints keeps counting across strokes until the mode changes or Retry is
  // pressed.
  val hintLevelState = remember { mutableIntStateOf(0) }
  var hintLevel by hintLevelState
  val totalHintsState = remember { mutableIntStateOf(0) }
  var totalHints by totalHintsState

  // Character picker
  var showPicker by remember { mutableStateOf(false) }
  var pickerQuery by remember { mutableStateOf("") }
  var pickerResults by remember { mutableStateOf<List<CharacterInfo>>(emptyList()) }

  val presetChars = remember { listOf("好", "大", "人", "中", "我", "你", "他", "是", "有", "在", "不", "了", "一", "上", "下", "学", "明", "天", "生", "水", "火", "木", "口", "日", "月", "山", "手", "心", "女", "子") }

  // Load character when selectedChar changes
  LaunchedEffect(selectedChar) {
    // The effect is keyed on selectedChar, so picking another character cancels any load still
    // running and starts a new one off the main thread.
    withContext(Dispatchers.IO) {
      loadCharacter(context, selectedCharState, charInfoState, visibleStrokesState, animProgressState, traceStrokeIdxState, tracePointsState, traceScoreState, traceMessageState, hintLevelState, totalHintsState)
    }
  }

  // Gives the animation time for each stroke. For example, Normal is 1200 ms, so Play All on a
  // five-stroke character runs for about six seconds.
  val speedMs = when (speed) { 0 -> 2000L; 1 -> 1200L; else -> 600L }

  Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Header
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
      Text(text = "Writing Practice", fontWeight = FontWeight.Bold, fontSize = 20.sp)
      charInfo?.let { Text(text = "${it.strokePaths.size} strokes", color = Grey500, fontSize = 13.sp) }
    }
    // Shows only the text before the first semicolon of the meaning, cut to 40 characters; "good;
    // well" displays as "good".
    charInfo?.let { Text(text = "${it.pinyin ?: ""} — ${it.meaning?.substringBefore(";")?.take(40) ?: ""}", color = Grey500, fontSize = 13.sp) }
    Spacer(Modifier.height(4.dp))

    // Mode + Speed controls
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
      // Choosing a mode clears the Watch progress and all tracing state, so no partial progress
      // carries over from one mode into another.
      listOf("Watch", "Trace", "Memory").forEachIndexed { idx, label ->
        FilterChip(selected = mode == idx, onClick = { mode = idx; visibleStrokes = 0; animProgress = 1f; traceStrokeIdx = 0; tracePoints = emptyList(); traceScore = null; traceMessage = ""; hintLevel = 0; totalHints = 0 }, label = { Text(label, fontSize = 12.sp) })
      }
      Spacer(Modifier.weight(1f))
      listOf("Slow", "Normal", "Fast").forEachIndexed { idx, label ->
        FilterChip(selected = speed == idx, onClick = { speed = idx }, label = { Text(label, fontSize = 10.sp) })
      }
    }

    Spacer(Modifier.height(8.dp))

    // Canvas
    charInfo?.let { info ->
      if (info.strokePaths.isNotEmpty()) {
        // A square area, at most 380 dp wide. Both the strokes and the touch input use its inner
        // area after the 16 dp padding.
        Box(modifier = Modifier.align(Alignment.CenterHorizontally).widthIn(max = 380.dp).fillMaxWidth().aspectRatio(1f).background(Color.White, RoundedCornerShape(16.dp)), contentAlignment = Alignment.TopStart) {
          // Tracing input is only attached in Trace and Memory modes
          val canvasModifier = Modifier.fillMaxSize().padding(16.dp).then(
            if (mode >= 1) Modifier.pointerInput(traceStrokeIdx, mode, info) {
              // pointerInput comes after padding in the chain, so drag positions and size share
              // the Canvas's coordinates; the detector restarts when traceStrokeIdx, mode or info
              // changes. On drag end, medians map as (x*s, height - y*s) with s = width/1024. For
              // example, on a 400 px canvas s is 0.390625, so (512, 1024) lands at (200, 0), the
              // top centre.
              detectDragGestures(
                onDragStart = { offset -> tracePoints = listOf(offset); traceScore = null; traceMessage = "" },
                onDrag = { change, _ -> change.consume(); tracePoints = tracePoints + change.position },
                onDragEnd = {
                  // Median points are in 1024-unit glyph space with the y axis pointing up
                  val scale = size.width / 1024f
                  val median = if (traceStrokeIdx < info.strokeMedians.size) info.strokeMedians[traceStrokeIdx] else emptyList()
                  val medianPoints = median.map { Offset(it[0] * scale, size.height - it[1] * scale) }
                  val score = scoreStroke(tracePoints, medianPoints)
                  traceScore = score
                  if (score >= 70) {
                    // A passing score moves on to the next stroke and clears hints, so the Canvas
                    // highlights or hides the next stroke from here on.
                    traceMessage = "Good stroke! ($score)"
                    traceStrokeIdx += 1
                    hintLevel = 0
                    // Once the index passes the last stroke, the completion text replaces the
                    // per-stroke message.
                    if (traceStrokeIdx >= info.strokePaths.size) traceMessage = "Character complete!"
                  } else {
                    traceMessage = "Try again ($score)"
                    // Only Memory mode adds hints after a failure. Three failures on one stroke
                    // reach level 3, which draws the full median.
                    if (mode == 2 && hintLevel < 3) { hintLevel += 1; totalHints += 1 }
                  }
                },
              )
            } else Modifier
          )
          Canvas(canvasModifier) {
            // Stroke paths are in 1024-unit glyph space with the y axis pointing up
            val scale = size.width / 1024f
            // Translating by the height and scaling y by -s sends a glyph point (x, y) to (x*s,
            // height - y*s), the same mapping used for the medians. For example, with s = 0.390625
            // on a 400 px canvas, (1024, 0) lands at (400, 400), the bottom-right corner.
            val matrix = Matrix().apply {
              translate(0f, size.height)
              scale(scale, -scale)
            }
            // The paths are parsed again on every draw. A stroke string that fails to parse
            // becomes an empty Path, so that stroke is left out and the rest still draw.
            val parsedPaths = info.strokePaths.map { svgPath ->
              try {
                val parsedPath = Path()
                PathParser().parsePathString(svgPath).toPath(parsedPath)
                val path = Path()
                path.addPath(parsedPath)
                path.transform(matrix)
                path
              } catch (e: Exception) {
                Path()
              }
            }
            // In Watch mode, strokes before the current one are dark and strokes after it are
            // light grey. The current stroke stays grey with a red progress line while it animates
            // and turns dark once animProgress reaches 1.
            if (mode == 0) {
              parsedPaths.forEachIndexed { idx, path ->
                if (idx < visibleStrokes - 1) {
                  drawPath(path, Color(0xFF333333), style = Fill)
                } else if (idx == visibleStrokes - 1 && animProgress < 1f) {
                  drawPath(path, Color(0xFFE0E0E0), style = Fill)
                  val median = if (idx < info.strokeMedians.size) info.strokeMedians[idx] else emptyList()
                  if (median.isNotEmpty()) {
                    // Picks how far along the median to draw. For example, with 9 median points
                    // and animProgress 0.5, progressIdx is (0.5*8) = 4, so four segments are drawn
                    // and the dot sits on point 4.
                    val progressIdx = (animProgress * (median.size - 1)).toInt().coerceIn(0, median.size - 1)
                    for (i in 1..progressIdx) {
                      drawLine(Color.Red, Offset(median[i - 1][0] * scale, size.height - median[i - 1][1] * scale), Offset(median[i][0] * scale, size.height - median[i][1] * scale), strokeWidth = 5f, cap = StrokeCap.Round)
                    }
                    drawCircle(Color.Red, radius = 14f, center = Offset(median[progressIdx][0] * scale, size.height - median[progressIdx][1] * scale))
                  }
                } else if (idx == visibleStrokes - 1) {
                  drawPath(path, Color(0xFF333333), style = Fill)
                } else {
                  drawPath(path, Color(0xFFE0E0E0), style = Fill)
                }
              }
              // Outlines the most recent stroke in red. The range check skips the outline when no
              // stroke has been shown yet.
              if (visibleStrokes > 0 && visibleStrokes <= parsedPaths.size) {
                drawPath(parsedPaths[visibleStrokes - 1], Color(0xFFE53935), style = Stroke(width = 2f))
              }
            } else if (mode == 1) {
              // In Trace mode, finished strokes are dark, the current stroke gets a green tint, an
              // outline and a start dot, and the rest stay faint as a guide.
              parsedPaths.forEachIndexed { idx, path ->
                if (idx < traceStrokeIdx) {
                  drawPath(path, Color(0xFF333333), style = Fill)
                } else if (idx == traceStrokeIdx) {
                  drawPath(path, Color(0xFF4CAF50).copy(alpha = 0.3f), style = Fill)
                  drawPath(path, Color(0xFF4CAF50), style = Stroke(width = 2f))
                  val median = if (idx < info.strokeMedians.size) info.strokeMedians[idx] else emptyList()
                  if (median.isNotEmpty()) {
                    drawCircle(Color(0xFF4CAF50), radius = 14f, center = Offset(median[0][0] * scale, size.height - median[0][1] * scale))
                    drawCircle(Color.White, radius = 6f, center = Offset(median[0][0] * scale, size.height - median[0][1] * scale))
                  }
                } else {
                  drawPath(path, Color(0xFFF0F0F0), style = Fill)
                }
              }
            } else {
              // In Memory mode, strokes after the current one are not drawn at all. hintLevel
              // controls the current stroke: 0 shows nothing, 1 shows the start dot, 2 adds the
              // grey shape, and 3 adds a green outline and the full red median.
              parsedPaths.forEachIndexed { idx, path ->
                if (idx < traceStrokeIdx) {
                  drawPath(path, Color(0xFF333333), style = Fill)
                } else if (idx == traceStrokeIdx) {
                  val median = if (idx < info.strokeMedians.size) info.strokeMedians[idx] else emptyList()
                  when (hintLevel) {
                    0 -> {}
                    1 -> {
                      if (median.isNotEmpty()) {
                        drawCircle(Color(0xFF4CAF50), radius = 16f, center = Offset(median[0][0] * scale, size.height - median[0][1] * scale))
                        drawCircle(Color.White, radius = 8f, center = Offset(median[0][0] * scale, size.height - median[0][1] * scale))
                      }
                    }
                    2 -> {
                      drawPath(path, Color(0xFFE0E0E0), style = Fill)
                      drawPath(path, Color(0xFFBDBDBD), style = Stroke(width = 1f))
                      if (median.isNotEmpty()) {
                        drawCircle(Color(0xFF4CAF50), radius = 14f, center = Offset(median[0][0] * scale, size.height - median[0][1] * scale))
                        drawCircle(Color.White, radius = 6f, center = Offset(median[0][0] * scale, size.height - median[0][1] * scale))
                      }
                    }
                    else -> {
                      drawPath(path, Color(0xFFE0E0E0), style = Fill)
                      drawPath(path, Color(0xFF4CAF50), style = Stroke(width = 2f))
                      if (median.isNotEmpty()) {
                        for (i in 1 until median.size) {
                          drawLine(Color(0xFFE53935), Offset(median[i - 1][0] * scale, size.height - median[i - 1][1] * scale), Offset(median[i][0] * scale, size.height - median[i][1] * scale), strokeWidth = 4f, cap = StrokeCap.Round)
                        }
                        drawCircle(Color(0xFF4CAF50), radius = 14f, center = Offset(median[0][0] * scale, size.height - median[0][1] * scale))
                        drawCircle(Color.White, radius = 6f, center = Offset(median[0][0] * scale, size.height - median[0][1] * scale))
                      }
                    }
                  }
                }
              }
            }
            // The user's trace: green when passed, red when failed, blue while unscored
            if (mode >= 1 && tracePoints.size > 1) {
              // A score is null from the start of a drag until it ends, so the line in progress is
              // blue. After scoring it turns green or red on the same 70 threshold as the pass
              // check.
              val color = if (traceScore != null && traceScore!! >= 70) Color(0xFF4CAF50) else if (traceScore != null) Color(0xFFE53935) else Color(0xFF2196F3)
              for (i in 1 until tracePoints.size) {
                drawLine(color, tracePoints[i - 1], tracePoints[i], strokeWidth = 6f, cap = StrokeCap.Round)
              }
            }
          }
        }

        Spacer(Modifier.height(8.dp))

        // Controls
        if (mode == 0) {
          Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            // Starts from zero strokes. Each animate call suspends until its tween ends, so the
            // strokes play one after another, and isAnimating is cleared only after the last one.
            OutlinedButton(onClick = {
              if (!isAnimating) {
                isAnimating = true; visibleStrokes = 0; animProgress = 1f
                scope.launch {
                  for (i in 1..info.strokePaths.size) {
                    visibleStrokes = i
                    animate(0f, 1f, animationSpec = tween(speedMs.toInt())) { value, _ -> animProgress = value }
                  }
                  isAnimating = false
                }
              }
            }, enabled = !isAnimating) { Text(if (isAnimating) "Playing..." else "▶ Play All") }
            // Shows one more stroke and animates it from the start, but only while some strokes
            // are still hidden.
            OutlinedButton(onClick = {
              if (visibleStrokes < info.strokePaths.size) {
                scope.launch {
                  visibleStrokes += 1
                  animate(0f, 1f, animationSpec = tween(speedMs.toInt())) { value, _ -> animProgress = value }
                }
              }
            }) { Text("Next") }
            // Setting animProgress to 1f keeps a partial red progress line from being drawn after
            // the reset.
            OutlinedButton(onClick = { visibleStrokes = 0; animProgress = 1f }) { Text("Reset") }
          }
          Text(text = "Stroke $visibleStrokes / ${info.strokePaths.size}", modifier = Modifier.fillMaxWidth(), color = Grey500, fontSize = 12.sp, textAlign = TextAlign.Center)
        } else {
          if (traceMessage.isNotEmpty()) {
            // The card is tinted green for a passing score and red otherwise, with the same 70
            // threshold the tracer uses.
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), colors = CardDefaults.cardColors(containerColor = (traceScore?.let { if (it >= 70) Green500 else Red500 } ?: Red500).copy(alpha = 0.1f))) {
              Text(text = traceMessage, modifier = Modifier.padding(12.dp), color = traceScore?.let { if (it >= 70) Green600 else Red500 } ?: Red500, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            }
          }
          // Shows the number of strokes passed so far. Memory mode also shows the current hint
          // level out of its maximum of 3.
          Text(text = "Stroke $traceStrokeIdx / ${info.strokePaths.size}" + if (mode == 2) " — from memory (hint $hintLevel/3)" else " — draw the green stroke", modifier = Modifier.fillMaxWidth(), color = Grey500, fontSize = 12.sp, textAlign = TextAlign.Center)
          Spacer(Modifier.height(4.dp))
          // Restarts the character from its first stroke in the current mode and clears hints and
          // feedback.
          OutlinedButton(onClick = { traceStrokeIdx = 0; tracePoints = emptyList(); traceScore = null; traceMessage = ""; hintLevel = 0; totalHints = 0 }, modifier = Modifier.fillMaxWidth()) { Text("Retry") }
        }
      } else {
        // Used when the character has no stroke paths: it shows the plain glyph as large text, and
        // no modes or tracing are available.
        Box(modifier = Modifier.align(Alignment.CenterHorizontally).widthIn(max = 380.dp).fillMaxWidth().aspectRatio(1f).background(Color.White, RoundedCornerShape(16.dp)), contentAlignment = Alignment.Center) {
          Text(text = selectedChar, fontSize = 120.sp, color = Color(0xFF333333))
        }
        Text(text = "No stroke data available", modifier = Modifier.fillMaxWidth().padding(top = 8.dp), color = Grey500, fontSize = 12.sp, textAlign = TextAlign.Center)
      }
    }

    Spacer(Modifier.height(8.dp))
    // Opens the dialog with an empty query and no results, so nothing from a previous search is
    // shown.
    Button(onClick = { showPicker = true; pickerQuery = ""; pickerResults = emptyList() }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Amber600), shape = RoundedCornerShape(12.dp)) {
      Text("Pick a character")
    }
  }

  // Character picker dialog
  if (showPicker) {
    AlertDialog(
      onDismissRequest = { showPicker = false },
      confirmButton = { TextButton(onClick = { showPicker = false }) { Text("Close") } },
      title = { Text("Pick a character") },
      text = {
        Column(modifier = Modifier.fillMaxWidth()) {
          // Searches only once the query has at least two characters. A shorter query clears the
          // results, and then no "No matches" text appears either.
          OutlinedTextField(value = pickerQuery, onValueChange = { pickerQuery = it; if (it.length >= 2) { pickerResults = CharacterLookup.searchByEnglish(context, it, 20) } else pickerResults = emptyList() }, modifier = Modifier.fillMaxWidth(), label = { Text("Search") }, singleLine = true)
          Spacer(Modifier.height(8.dp))
          if (pickerResults.isNotEmpty()) {
            LazyColumn(modifier = Modifier.heightIn(max = 300.dp)) {
              // Setting selectedChar closes the dialog and restarts the keyed LaunchedEffect,
              // which loads the new character.
              pickerItems(pickerResults, { selectedChar = it; showPicker = false })
            }
          } else if (pickerQuery.length >= 2) {
            Text("No matches found", modifier = Modifier.padding(8.dp), color = Grey500, fontSize = 13.sp)
          }
        }
      },
    )
  }
}

// One row per search result; tapping it picks that character.
private fun LazyListScope.pickerItems(results: List<CharacterInfo>, onPick: (String) -> Unit) {
  // Each row is keyed by its character, and Compose requires these keys to be unique, so results
  // with a repeated character would throw.
  items(results, key = { it.char }) { info ->
    Row(modifier = Modifier.fillMaxWidth().clickable { onPick(info.char) }.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
      Text(text = info.char, fontSize = 28.sp)
      Text(text = "${info.pinyin ?: ""} — ${info.meaning?.substringBefore(";")?.take(40) ?: ""}", color = Grey500, fontSize = 13.sp)
    }
  }
}

// Scores a traced stroke against the stroke's median points, from 0 to 100
internal fun scoreStroke(userPoints: List<Offset>, medianPoints: List<Offset>): Int {
  // Returns 0 when the drag has fewer than three points or the median has fewer than two, since
  // then there is no path to compare.
  if (userPoints.size < 3 || medianPoints.size < 2) return 0
  val userStart = userPoints.first()
  val userEnd = userPoints.last()
  val medStart = medianPoints.first()
  val medEnd = medianPoints.last()
  val startDist = dist(userStart, medStart)
  val startDistRev = dist(userStart, medEnd)
  // Measures the start against whichever end of the median the drag began nearer to. This means a
  // stroke drawn backwards still passes the start check, and only the direction score penalizes
  // it.
  val isForward = startDist <= startDistRev
  val effectiveStartDist = if (isForward) startDist else startDistRev
  // The start must lie within 65 px, or the score is capped below 40. For example, a start 100 px
  // off gives (1 - 0.5)*40 = 20, and anything beyond 200 px gives 0.
  if (effectiveStartDist > 65f) {
    return max(0, ((1f - effectiveStartDist / 200f) * 40).toInt())
  }
  // Counts the median points that have at least one drag point within 55 px. All distances are in
  // pixels, so the same glyph-space error scores worse on a larger canvas.
  var covered = 0
  for (mp in medianPoints) {
    for (up in userPoints) {
      if (dist(up, mp) < 55f) {
        covered++
        break
      }
    }
  }
  // Coverage below 85% ends scoring early. For example, 8 of 10 points covered gives 0.8, which
  // returns 40 and fails.
  val coverage = covered.toFloat() / medianPoints.size
  if (coverage < 0.85f) {
    return (50 * coverage).toInt()
  }
  // The end is measured against both median ends so the two pairings can be compared.
  val endDist = dist(userEnd, medEnd)
  val endDistRev = dist(userEnd, medStart)
  // The forward pairing wins when its start and end distances sum to no more than the reversed
  // pairing; a reversed stroke gets only 15.
  val directionScore = if (startDist + endDist <= startDistRev + endDistRev) 100 else 15
  var totalDist = 0f
  for (up in userPoints) {
    var minD = Float.MAX_VALUE
    for (mp in medianPoints) {
      val d = dist(up, mp)
      if (d < minD) minD = d
    }
    totalDist += minD
  }
  // Uses the mean distance from each drag point to its nearest median point. For example, a mean
  // of 30 px gives (1 - 0.25)*100 = 75, and a mean of 120 px or more gives 0.
  val distanceScore = ((1f - (totalDist / userPoints.size / 120f).coerceAtMost(1f)) * 100).toInt()
  // Direction and distance count 40% each and coverage adds up to 20, so the maximum is 100. For
  // example, 100, 75 and 0.9 coverage give 40 + 30 + 18 = 88, which passes.
  return (directionScore * 0.4f + distanceScore * 0.4f + 20f * coverage).toInt().coerceIn(0, 100)
}

/**
 * Plain Euclidean distance in pixels, used by every threshold in scoreStroke.
 */
private fun dist(a: Offset, b: Offset): Float =
  sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y))
