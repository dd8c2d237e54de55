/*
 * Renders the lesson path as a LazyColumn of levels, lesson nodes and connectors, with a one-time
 * intro gate, loading and error states, and an auto-scroll to the first unfinished lesson. When
 * the screen receives a completed lesson id, two LaunchedEffects hand off through
 * pendingFuseLessonId: the first stages the id, and the second blacks out the screen, refreshes
 * progress, scrolls to that lesson and calls playFuseAndExplosion. That suspend function changes
 * shared State holders over time, and Canvas overlays read them each frame, placed using
 * circlePositions, a map of node centers filled by the list items. isComplete and isUnlocked hold
 * the sequential rules that choose each node's state.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ui.components.ErrorMessage
import chat.ailingo.nativeapp.ui.components.LessonsSkeleton
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.Amber100
import chat.ailingo.nativeapp.ui.theme.Amber200
import chat.ailingo.nativeapp.ui.theme.Amber500
import chat.ailingo.nativeapp.ui.theme.LocalIsDarkTheme
import chat.ailingo.nativeapp.ui.theme.Orange500
import kotlinx.coroutines.delay
import kotlin.random.Random
import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Image
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import chat.ailingo.nativeapp.data.model.LessonSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableState
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.animation.core.EaseOutCubic
import chat.ailingo.nativeapp.data.model.LessonProgress

/**
 * One path section; range is an inclusive span of LessonSummary.order values, and getLevel matches
 * a lesson to the first Level whose range contains its order.
 */
internal data class Level(val title: String, val emoji: String, val color: Color, val darkColor: Color, val range: IntRange)

/**
 * Ranges are contiguous from 0 to 525 and listed in display order; LEVELS.indexOf is used
 * elsewhere to sort groups, so list order is also render order.
 */
internal val LEVELS = listOf(
    Level("First Steps", "🌱", Color(0xFF22C55E), Color(0xFF052E16), 0..60),
    Level("Building Blocks", "🧱", Color(0xFF3B82F6), Color(0xFF1E3A5F), 61..125),
    Level("Everyday Life", "🏠", Color(0xFF8B5CF6), Color(0xFF2D1B69), 126..200),
    Level("Chinese Society", "🏮", Color(0xFFEC4899), Color(0xFF4A1942), 201..260),
    Level("Media & Current", "📱", Color(0xFF06B6D4), Color(0xFF164E63), 261..320),
    Level("Business Chinese", "💼", Color(0xFFEF4444), Color(0xFF450A0A), 321..380),
    Level("Advanced Comm", "🗣️", Color(0xFFF97316), Color(0xFF431407), 381..435),
    Level("Professional", "🎓", Color(0xFF6366F1), Color(0xFF1E1B4B), 436..490),
    Level("Mastery", "🏯", Color(0xFFA855F7), Color(0xFF3B0764), 491..525),
)

/**
 * Orders outside every range fall back to the first level, so order 600 or -3 both land in "First
 * Steps".
 */
internal fun getLevel(order: Int): Level = LEVELS.firstOrNull { order in it.range } ?: LEVELS[0]

@Composable
fun LessonsScreen(
    completedLessonId: String = "",
    lessonWasJustCompleted: Boolean = false,
    onNavigateToLesson: (String) -> Unit,
    onConsumeAnimation: () -> Unit = {},
) {
    val context = LocalContext.current
    // The intro flag lives in a private preferences file, so it survives restarts and the intro
    // shows only until it is dismissed once.
    val prefs = remember { context.getSharedPreferences("app_flags", android.content.Context.MODE_PRIVATE) }
    // Read once per composition lifetime through remember; dismissing the intro writes the flag
    // and flips this state in the same callback.
    var showIntro by remember { mutableStateOf(!prefs.getBoolean("lessons_intro_seen", false)) }
    if (showIntro) {
        LessonsIntroScreen(onDismiss = {
            prefs.edit().putBoolean("lessons_intro_seen", true).apply()
            showIntro = false
        })
        // Returning here means the ViewModel, effects and list are not created at all until the
        // intro is dismissed.
        return
    }
    // The ViewModel is scoped to the current ViewModelStoreOwner, so lastFusedId and loaded data
    // outlive recompositions of this screen.
    val viewModel: LessonsListViewModel = viewModel(factory = ViewModelFactory())
    val uiState = viewModel.uiState
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Fuse animation state
    val animateLessonFromState = remember { mutableStateOf<String?>("") }; var animateLessonFrom by animateLessonFromState
    // Each animation value keeps both its State holder and a delegated var: the composable reads
    // and writes the var, while the holder itself is passed to playFuseAndExplosion so that
    // suspend function can drive the same state.
    val animateLessonToState = remember { mutableStateOf<String?>("") }; var animateLessonTo by animateLessonToState
    // 1.2 sits outside 0..1, and the fuse overlay only draws while fuseProgress is in 0..1, so
    // this starting value keeps the fuse hidden.
    val fuseProgressState = remember { mutableFloatStateOf(1.2f) }; var fuseProgress by fuseProgressState
    val explosionActiveState = remember { mutableStateOf(false) }; var explosionActive by explosionActiveState
    val explosionProgressState = remember { mutableFloatStateOf(0f) }; var explosionProgress by explosionProgressState
    val blackoutActiveState = remember { mutableStateOf(false) }; var blackoutActive by blackoutActiveState
    // Starts true so the faded next-lesson art shows normally; the fuse run hides it until the
    // animation finishes.
    val backdropShownState = remember { mutableStateOf(true) }; var backdropShown by backdropShownState
    // Handoff between the two effects below: the first sets it to a lesson id, the second runs the
    // animation and clears it back to null.
    var pendingFuseLessonId by remember { mutableStateOf<String?>(null) }

    // Stage the animation from the nav arg.
    LaunchedEffect(completedLessonId) {
        // Debug log of the incoming id and the id already animated, used to trace why the fuse did
        // or did not start.
        android.util.Log.d("FuseDebug", "trigger cid='$completedLessonId' vmLast='${viewModel.lastFusedId}'")
        // lastFusedId lives in the ViewModel, so returning to this screen with the same nav arg
        // does not replay an animation that already ran.
        if (completedLessonId.isNotBlank() && completedLessonId != viewModel.lastFusedId) {
            viewModel.lastFusedId = completedLessonId
            pendingFuseLessonId = completedLessonId
        }
        // Called for any non-blank id, even one already animated, so the caller can clear the nav
        // argument in both cases.
        if (completedLessonId.isNotBlank()) onConsumeAnimation()
    }

    // Run the animation when pendingFuseLessonId is set
    LaunchedEffect(pendingFuseLessonId) {
        // The effect also reruns when pendingFuseLessonId is reset to null, and this return makes
        // that run do nothing.
        val cid = pendingFuseLessonId ?: return@LaunchedEffect
        android.util.Log.d("FuseDebug", "animate cid='$cid'")
        // Hide the backdrop during takeoff
        backdropShown = false
        // Take off screen FIRST, before any state refresh
        blackoutActive = true
        // Refresh progress
        viewModel.refreshProgress()
        // Wait for takeoff
        delay(1200)
        // Nothing to animate without lessons
        if (uiState.lessons.isEmpty()) {
            // Undo the takeoff state so the screen is usable again when there is nothing to
            // animate.
            blackoutActive = false
            backdropShown = true
            pendingFuseLessonId = null
            return@LaunchedEffect
        }
        // Wait before locating the lesson
        delay(800)
        // Uses the same filter and sort as the rendered list so idx and idx + 1 refer to adjacent
        // nodes on screen.
        val sorted = getSortedLessons(uiState)
        val idx = sorted.indexOfFirst { it.id == cid }
        // The fuse needs a following lesson to travel to; an unknown id or the last lesson ends
        // the run and restores the screen.
        if (idx < 0 || idx + 1 >= sorted.size) {
            blackoutActive = false; backdropShown = true; pendingFuseLessonId = null
            return@LaunchedEffect
        }
        // Reset transient state
        fuseProgress = 1.2f
        // Clear leftovers from any earlier run before the new one begins.
        explosionActive = false
        explosionProgress = 0f
        // Short pause so the reset values are composed before the new from/to ids are set.
        delay(100)

        // Lesson ids are nullable; a missing id becomes an empty string, which the overlays then
        // look up in circlePositions.
        animateLessonFrom = sorted[idx].id ?: ""
        animateLessonTo = sorted[idx + 1].id ?: ""

        // Compute the completed lesson's scroll position (must match render order in LazyColumn)
        val groups = sorted.groupBy { getLevel(it.order) }
            .entries.sortedBy { LEVELS.indexOf(it.key) }
        // Counts LazyColumn items up to the completed node, in render order. For the first level
        // the cross-connector is counted although no item is emitted, and the final -1 offsets
        // that: for the first lesson of the first level, scrollIdx ends at 2 and the scroll target
        // is item 1, the node right after the header.
        var scrollIdx = 0
        var found = false
        for ((_, items) in groups) {
            scrollIdx += 1 // cross-connector
            scrollIdx += 1 // header
            for ((i, lesson) in items.withIndex()) {
                if (i > 0) scrollIdx += 1 // connector
                if (lesson.id == sorted[idx].id) { found = true; break }
                scrollIdx += 1 // node
            }
            if (found) break
            scrollIdx += 1 // trailing item in level block
        }
        // The scroll puts the completed node near the top, so its circlePositions entry is
        // measured before the fuse overlay reads it.
        listState.animateScrollToItem(maxOf(0, scrollIdx - 1))

        playFuseAndExplosion(
            blackoutActive = blackoutActiveState,
            fuseProgress = fuseProgressState,
            explosionActive = explosionActiveState,
            explosionProgress = explosionProgressState,
            animateLessonFrom = animateLessonFromState,
            animateLessonTo = animateLessonToState,
            backdropShown = backdropShownState,
        )
        // Clearing the id reruns this effect, which then returns at once because the id is null.
        pendingFuseLessonId = null
    }

    // Keyed on Unit, so the initial load runs once when this part of the screen enters
    // composition.
    LaunchedEffect(Unit) { viewModel.load() }

    // Refresh progress every time the screen resumes.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Returning from a lesson resumes this screen, and the refresh picks up progress changed
    // there.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refreshProgress()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops refreshes from a lifecycle owner this screen no
        // longer belongs to.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Skeleton during the first load; nothing below, including the auto-scroll effect, is composed
    // until loading ends.
    if (uiState.isLoading) {
        LessonsSkeleton()
        return
    }
    // Retry calls load again, which switches uiState back through loading.
    uiState.error?.let { error -> ErrorMessage(message = error, onRetry = { viewModel.load() }); return }

    // Same list as getSortedLessons; every index into it must match the order used by the fuse
    // effect.
    val sortedLessons = uiState.lessons.filter { it.id != "grammar_reference" }.sortedBy { it.order }
    val progress = uiState.progress

    // If no lesson passes the unfinished test, the first indexOfFirst gives -1 and the result is
    // the last index; otherwise the search runs again and gives the first unfinished lesson. With
    // 10 lessons all complete the value is 9; with an empty list it is -1.
    val currentLessonIndex = sortedLessons.indexOfFirst { l ->
        val p = progress[l.id]
        // The negation of isComplete: a lesson is unfinished when it has no progress, or is not
        // marked completed and has a missing or not fully correct test or quiz.
        p == null || (!p.completed && (p.testTotal <= 0 || p.testCorrect < p.testTotal || p.quizTotal <= 0 || p.quizCorrect < p.quizTotal))
    }.takeIf { it == -1 }?.let { sortedLessons.size - 1 }
        ?: sortedLessons.indexOfFirst { l ->
            val p = progress[l.id]
            p == null || (!p.completed && (p.testTotal <= 0 || p.testCorrect < p.testTotal || p.quizTotal <= 0 || p.quizCorrect < p.quizTotal))
        }

    // Levels kept in LEVELS order with their lessons, dropping empty levels so each block rendered
    // below and counted by the scroll math has at least one node.
    val orderedLevels = LEVELS.mapNotNull { level ->
        val items = sortedLessons.filter { getLevel(it.order) == level }
        if (items.isEmpty()) null else level to items
    }

    // Auto-scroll to current lesson after load
    LaunchedEffect(uiState.isLoading) {
        // This effect is only composed once loading has ended, because of the early return above,
        // so it runs when the list first appears; the delay lets the LazyColumn lay out before
        // scrolling.
        if (!uiState.isLoading && sortedLessons.isNotEmpty() && currentLessonIndex in sortedLessons.indices) {
            delay(400)
            // Compute scroll index: cross-connector and header per level, then connector + node per lesson
            var scrollIdx = 0
            var found = false
            for ((_, items) in orderedLevels) {
                scrollIdx += 1 // cross-connector
                scrollIdx += 1 // header
                for ((i, lesson) in items.withIndex()) {
                    if (i > 0) scrollIdx += 1
                    if (lesson.id == sortedLessons[currentLessonIndex].id) { found = true; break }
                    scrollIdx += 1
                }
                if (found) break
                scrollIdx += 1
            }
            // Scroll only when the current lesson was actually found in a level block.
            if (found) listState.animateScrollToItem(maxOf(0, scrollIdx - 1))
        }
    }

    // One shared infinite transition drives all path animations so they stay in step across items.
    val inf = rememberInfiniteTransition()
    // Scale pulse for the current node, going 0.88 to 1.15 and back every 600 ms.
    val pulseScale = inf.animateFloat(
        0.88f, 1.15f,
        infiniteRepeatable(tween(600, easing = EaseInOutCubic), RepeatMode.Reverse),
    )
    // Glow alpha between 0.4 and 1, reversing every 800 ms.
    val glowAlpha = inf.animateFloat(
        0.4f, 1f,
        infiniteRepeatable(tween(800, easing = EaseInOutCubic), RepeatMode.Reverse),
    )
    // Rises linearly from 0 to 30 over 1.5 s and then restarts; passed to the connector items as a
    // moving offset.
    val dashAnim = inf.animateFloat(
        0f, 30f,
        infiniteRepeatable(tween(1500, easing = LinearEasing), RepeatMode.Restart),
    )

    // Node centers and radii keyed by lesson id, shared with the list items and read by the fuse
    // and explosion overlays; the overlays subtract their own window position from these values,
    // so they are used as window coordinates.
    val circlePositions = remember { mutableStateMapOf<String, CirclePosition>() }
    val isDark = LocalIsDarkTheme.current

    // Vertical gradient measured in pixels, so below 1000 px the second color is used unchanged.
    Box(modifier = Modifier.fillMaxSize().background(Brush.linearGradient(
        colors = listOf(Color(0xFFE8F5E9), Color(0xFFFFF8E1)),
        start = Offset(0f, 0f),
        end = Offset(0f, 1000f),
    )), contentAlignment = Alignment.TopStart) {
        // Subtle backdrop showing the next lesson only after takeoff completes
        if (backdropShown && currentLessonIndex < sortedLessons.size - 1) {
            // currentLessonIndex is 0-based, so adding 2 gives the 1-based number of the lesson
            // after the current one; the guard above ensures that lesson exists.
            FadedLessonArt(currentLessonIndex + 2, isDark, modifier = Modifier.fillMaxSize())
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .then(if (explosionActive) Modifier.graphicsLayer {
                    val t = explosionProgress
                    // At t = 0.5 the strength is 4, so each axis moves by at most ±2 px in that
                    // frame.
                    val shakeStrength = (maxOf(1 - t, 0f) * 8f)
                    translationX = (Random.nextFloat() - 0.5f) * shakeStrength
                    translationY = (Random.nextFloat() - 0.5f) * shakeStrength
                } else Modifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
        // Elevated title bar above the scrolling path.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 6.dp,
        ) {
            LessonsSurfaceContent()
        }
        // Ring width passed to each node item.
        val nodeRing = 20.dp
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // Each level emits, in order: a cross-connector (not for the first level), a header,
            // lesson nodes with a connector before every node but the first, and a trailing
            // spacer; both scroll calculations depend on this order.
            orderedLevels.forEachIndexed { levelIdx, (level, items) ->
                // Connector from the previous level's last lesson to this level's first lesson
                if (levelIdx > 0) {
                    val prevItems = orderedLevels[levelIdx - 1].second
                    if (prevItems.isNotEmpty() && items.isNotEmpty()) {
                        val lastPrev = prevItems.last()
                        val firstNext = items.first()
                        val prevComplete = isComplete(progress, lastPrev)
                        val nextComplete = isComplete(progress, firstNext)
                        // Tells the cross-connector whether it leads into the current lesson.
                        val isNextCur = sortedLessons.indexOf(firstNext) == currentLessonIndex
                        // Render cross-connector as a separate item
                        item(key = "cross_conn_${firstNext.id}") {
                            LessonsScreenConnectorItem(circlePositions, lastPrev, firstNext, prevComplete, nextComplete, isNextCur, dashAnim)
                        }
                    }
                }
                // Level header
                item {
                    // Header card for the level, given its lessons and the current index so it can
                    // show progress for this level.
                    SectionCardItem(items, level.color, sortedLessons, currentLessonIndex, level)
                }
                items.forEachIndexed { idx, lesson ->
                    val sortedIdx = sortedLessons.indexOf(lesson)
                    val nodeState = when {
                        // The fuse target shows as locked until playFuseAndExplosion clears
                        // animateLessonTo, so the explosion appears to unlock it.
                        lesson.id == animateLessonTo -> NodeState.LOCKED  // hide during animation
                        isComplete(progress, lesson) -> NodeState.COMPLETED
                        sortedIdx == currentLessonIndex -> NodeState.CURRENT
                        // A node is available when it is not complete and not current but its
                        // predecessor is complete.
                        isUnlocked(sortedLessons, progress, lesson) -> NodeState.AVAILABLE
                        else -> NodeState.LOCKED
                    }

                    if (idx > 0) {
                        // Computes the previous node's state with the same rules, except for the
                        // animation override.
                        val prevState = items[idx - 1].let {
                            when {
                                isComplete(progress, it) -> NodeState.COMPLETED
                                sortedLessons.indexOf(it) == currentLessonIndex -> NodeState.CURRENT
                                isUnlocked(sortedLessons, progress, it) -> NodeState.AVAILABLE
                                else -> NodeState.LOCKED
                            }
                        }
                        item(key = "conn_${lesson.id}") {
                            // The connector is drawn as completed only when both ends are
                            // completed.
                            ConnectionCanvasItem(
                                circlePositions, items[idx - 1], lesson, prevState == NodeState.COMPLETED && nodeState == NodeState.COMPLETED,
                                level.color, prevState, nodeState, dashAnim,
                            )
                        }
                    }
                    // Stable keys per lesson let LazyColumn keep node state and positions across
                    // recompositions.
                    item(key = "node_${lesson.id}") {
                        LessonNodeItem(
                            lesson, nodeState, animateLessonTo, explosionActive,
                            explosionProgress, circlePositions, progress[lesson.id], nodeRing, level.color,
                            pulseScale, glowAlpha, onNavigateToLesson, sortedLessons,
                        )
                    }
                }
                // Gap after last lesson before next level
                item { LessonsListHeader() }
            }
            // Bottom space so the last node can scroll clear of the screen edge.
            item { LessonsListFooter() }
        }
        }

        // Blackout overlay for takeoff
        if (blackoutActive) {
            // Covers the whole screen while takeoff runs; playFuseAndExplosion turns it off first
            // thing.
            Box(Modifier.fillMaxSize().background(Color.Black))
        }

        // Fuse animation overlay — positions computed in onGloballyPositioned
        val fromInfo = circlePositions[animateLessonFrom]
        // Both lookups fail while no fuse is staged, which keeps both overlays off.
        val toInfo = circlePositions[animateLessonTo]
        // Drawn only while the fuse is running and both node centers have been measured.
        if (fuseProgress in 0f..1f && fromInfo != null && toInfo != null) {
            // Remembered inside the branch, so these reset to 0 each time the overlay leaves
            // composition.
            var overlayWindowX by remember { mutableFloatStateOf(0f) }
            var overlayWindowY by remember { mutableFloatStateOf(0f) }
            // Capture the overlay's position in the window
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned { coords ->
                        overlayWindowX = coords.positionInWindow().x
                        // The window offset of this canvas is subtracted from the stored centers
                        // to get canvas-local points.
                        overlayWindowY = coords.positionInWindow().y
                    },
                onDraw = {
                    val fromCenterX = fromInfo.centerX - overlayWindowX
                    val fromCenterY = fromInfo.centerY - overlayWindowY
                    val toCenterX = toInfo.centerX - overlayWindowX
                    val toCenterY = toInfo.centerY - overlayWindowY

                    val fuseCurveP0 = Offset(fromCenterX, fromCenterY)
                    val fuseCurveP1 = Offset(fromCenterX, fromCenterY)
                    val fuseCurveP2 = Offset(toCenterX, toCenterY)
                    val fuseCurveP3 = Offset(toCenterX, toCenterY)

                    val t = fuseProgress
                    val pos = bezierPoint(
                        t,
                        fuseCurveP0,
                        fuseCurveP1,
                        fuseCurveP2,
                        fuseCurveP3,
                    )

                    // Outer glow
                    val glowSize = 28f
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(Color(0xFFFFD54F).copy(alpha = 0.6f), Amber500.copy(alpha = 0.2f), Color.Transparent),
                            center = pos,
                            radius = glowSize,
                        ),
                        radius = glowSize,
                        center = pos,
                    )
                    // Bright core
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(Color.White.copy(alpha = 0.9f), Amber200.copy(alpha = 0.5f), Color.Transparent),
                            center = pos,
                            radius = 12f,
                        ),
                        radius = 12f,
                        center = pos,
                    )
                    drawCircle(color = Color.White, radius = 4f, center = pos)
                    drawCircle(color = Amber100, radius = 7f, center = pos)

                    // Trail
                    val trailCount = 40
                    val trailSpacing = 0.025f
                    for (i in 1..trailCount) {
                        // Trail dot i trails the head by 0.025 in t, so 40 dots cover the whole
                        // curve; early on the clamp stacks the far dots at the start point.
                        val trailT = maxOf(t - i * trailSpacing, 0f)
                        val trailPos = bezierPoint(
                            trailT,
                            fuseCurveP0,
                            fuseCurveP1,
                            fuseCurveP2,
                            fuseCurveP3,
                        )
                        // Dot 1 gets alpha 0.78 and radius 3.9; dot 40 gets alpha 0 and the 0.4
                        // radius floor.
                        val alpha = maxOf((1f - i.toFloat() / trailCount) * 0.8f, 0f)
                        val radius = maxOf((1f - i.toFloat() / trailCount) * 4f, 0.4f)
                        drawCircle(
                            color = Amber200.copy(alpha = alpha),
                            radius = radius,
                            center = trailPos,
                        )
                        // Every second trail dot also gets a smaller orange spark offset 6 px
                        // along a direction that turns with i.
                        if (i % 2 == 0) {
                            val sparkOffset = kotlin.math.sin(i * 0.7f) * 6f
                            val sparkOffsetY = kotlin.math.cos(i * 0.7f) * 6f
                            drawCircle(
                                color = Orange500.copy(alpha = 0.5f * alpha),
                                radius = radius * 0.6f,
                                center = Offset(trailPos.x + sparkOffset, trailPos.y + sparkOffsetY),
                            )
                        }
                    }

                    // Rotating sparks
                    val sparkAngle = t * 40f
                    for (i in 0 until 12) {
                        // Twelve sparks spaced π/6 apart (30°) around the head, the ring turning
                        // by 40 radians over the fuse run.
                        val angle = sparkAngle + i * (Math.PI.toFloat() / 6f)
                        // Spark distance wobbles between 10 and 22 px.
                        val radius = 16f + kotlin.math.sin(t * 10f + i).toFloat() * 6f
                        val sx = pos.x + kotlin.math.cos(angle).toFloat() * radius
                        val sy = pos.y + kotlin.math.sin(angle).toFloat() * radius
                        drawCircle(color = Color.White.copy(alpha = 0.9f), radius = 2f, center = Offset(sx, sy))
                        drawCircle(color = Amber500.copy(alpha = 0.5f), radius = 5f, center = Offset(sx, sy))
                    }
                },
            )
        }

        // Explosion overlay — screen flash, particles, falling embers, shockwave rings, glow
        if (explosionActive && toInfo != null) {
            // Full-screen white flash starting at 0.3 alpha and fading to zero as
            // explosionProgress reaches 1.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val flashAlpha = maxOf(1f - explosionProgress, 0f) * 0.3f
                drawRect(color = Color.White.copy(alpha = flashAlpha))
            }
            // Same window-offset conversion as the fuse overlay, kept separately for this canvas.
            var expWindowX by remember { mutableFloatStateOf(0f) }
            var expWindowY by remember { mutableFloatStateOf(0f) }
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned { coords ->
                        expWindowX = coords.positionInWindow().x
                        // Window position of this canvas, subtracted from the target node's center
                        // in onDraw.
                        expWindowY = coords.positionInWindow().y
                    },
                onDraw = {
                    val cx = toInfo.centerX - expWindowX
                    val cy = toInfo.centerY - expWindowY
                    val r = toInfo.radius
                    val t = explosionProgress
                    val colors = listOf(Amber500, Orange500, Color(0xFFFFD54F), Color(0xFFFFAB00), Color.White, Amber200, Color(0xFFFF6D00), Color(0xFFFFC107))
                    // Use deterministic angles based on index for stable positions across frames
                    val angles = (0 until 60).map { i -> (i * 37 + 173) % 360 * Math.PI.toFloat() / 180f }
                    val speeds = (0 until 60).map { i -> 0.5f + (i % 6) * 0.1f }
                    val sparkSizes = (0 until 60).map { i -> 2f + (i % 4) * 1.5f }
                    for (i in 0 until 60) {
                        val angle = angles[i]
                        val speed = speeds[i]
                        // Particles start two radii out and move up to 6·r·speed further by t = 1.
                        val dist = r * 2f + t * r * 6f * speed
                        val px = cx + kotlin.math.cos(angle).toFloat() * dist
                        val py = cy + kotlin.math.sin(angle).toFloat() * dist
                        // Faster particles fade sooner: at t = 1 a speed-1.0 particle has alpha
                        // 0.3, a speed-0.5 one has 0.65.
                        val alpha = maxOf(1f - t * speed * 0.7f, 0f)
                        // Sizes shrink to two thirds of their starting value by t = 1.
                        val size = sparkSizes[i] * (1.5f - t * 0.5f)
                        drawCircle(
                            color = colors[i % colors.size].copy(alpha = alpha),
                            radius = size,
                            center = Offset(px, py),
                        )
                    }

                    // Falling embers
                    if (t > 0.15f) {
                        // Embers start at t = 0.15 and fallT rescales the rest to 0..1; at t =
                        // 0.575 fallT is 0.5.
                        val fallT = (t - 0.15f) / 0.85f
                        for (i in 0 until 25) {
                            // 25 embers spread across ±6 radii horizontally, centered on the node.
                            val ex = cx + (i - 12) * r * 0.5f
                            val ey = cy + r * 1.5f + fallT * r * 8f * (0.5f + (i % 5) * 0.1f)
                            // Embers are fully faded once fallT passes about 0.83.
                            val emberAlpha = maxOf(1f - fallT * 1.2f, 0f) * 0.5f
                            val emberSize = 1.5f + (i % 3) * 1f
                            drawCircle(color = Color(0xFFFFD54F).copy(alpha = emberAlpha), radius = emberSize, center = Offset(ex, ey + kotlin.math.sin(i * 2.3f) * 10f))
                        }
                    }

                    // Shockwave rings
                    for (ring in 0 until 3) {
                        // Three rings start 0.15 apart and each expands over 0.4 of t: ring 0 from
                        // 0 to 0.4, ring 1 from 0.15 to 0.55, ring 2 from 0.3 to 0.7.
                        val ringT = ((t - ring * 0.15f) / 0.4f).coerceIn(0f, 1f)
                        val ringAlpha = maxOf(1f - ringT, 0f) * 0.6f
                        val ringR = r + ringT * r * 4f
                        drawCircle(
                            color = Amber500.copy(alpha = ringAlpha),
                            radius = ringR,
                            center = Offset(cx, cy),
                            style = Stroke(width = 2f + (1f - ringT) * 2f),
                        )
                    }

                    // Bright white flash + expanding glow
                    val flashAlpha = maxOf(1f - t * 2f, 0f) * 0.8f
                    drawCircle(
                        color = Color.White.copy(alpha = flashAlpha),
                        radius = r * (1f + t * 3f),
                        center = Offset(cx, cy),
                    )
                    val expandGlow = t * 4f
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(Color.White.copy(alpha = flashAlpha), Amber500.copy(alpha = flashAlpha * 0.5f), Color.Transparent),
                            center = Offset(cx, cy),
                            radius = r * (1f + expandGlow),
                        ),
                        radius = r * (1f + expandGlow),
                        center = Offset(cx, cy),
                    )
                },
            )
        }
    }
}

/**
 * Writes the explosion canvas's window X through its state holder.
 */
private fun setExpWindowX(expWindowX: MutableFloatState, v: Float) {
    expWindowX.floatValue = v
}

/**
 * Reads the explosion canvas's window Y from its state holder.
 */
private fun getExpWindowY(expWindowY: MutableFloatState): Float = expWindowY.floatValue

/**
 * Writes the explosion canvas's window Y through its state holder.
 */
private fun setExpWindowY(expWindowY: MutableFloatState, v: Float) {
    expWindowY.floatValue = v
}

/** Lesson grid/list order: sorted by `order`; `grammar_reference` is not shown. */
private fun getSortedLessons(uiState: LessonsListUiState): List<LessonSummary> =
    uiState.lessons.filter { it.id != "grammar_reference" }.sortedBy { it.order }

@Composable
private fun FadedLessonArt(
    lessonNumber: Int,
    dark: Boolean,
    modifier: Modifier = Modifier,
) {
    // Lesson numbers start at 1; zero or negative means there is no art to show.
    if (lessonNumber <= 0) return
    val art =
        remember(lessonNumber) {
            "${chat.ailingo.nativeapp.data.api.ApiClient.baseUrl.trimEnd('/')}/api/v1/lessons/image/$lessonNumber"
        }
    // Both the bitmap holder and the fade are keyed on lessonNumber, so a new lesson starts from
    // no image and alpha 0.
    val bitmap = remember(lessonNumber) { mutableStateOf<Bitmap?>(null) }
    val alphaAnim = remember(lessonNumber) { Animatable(0f) }
    LaunchedEffect(art) {
        // The loader gets the URL and the bitmap holder, and its work runs on Dispatchers.IO, off
        // the main thread.
        withContext(Dispatchers.IO) { FadedLessonArtLoadBitmap(art, bitmap)() }
    }
    LaunchedEffect(bitmap.value) {
        // Nothing to fade in until a bitmap is present; the effect reruns when one is set.
        if (bitmap.value == null) return@LaunchedEffect
        // Slow fade to a barely visible 0.03, then a pulse between 0.03 and 0.08 every 5.2 s that
        // runs until the effect is cancelled.
        alphaAnim.animateTo(0.03f, tween(2800, easing = FastOutSlowInEasing))
        alphaAnim.animateTo(
            0.08f,
            infiniteRepeatable(
                animation = tween(5200, easing = EaseInOutSine),
                repeatMode = RepeatMode.Reverse,
            ),
        )
    }
    // Grayscale art; in dark theme the grayscale is also inverted.
    val colorFilter =
        remember(dark) {
            // Saturation 0 reduces the image to grayscale.
            val desat = ColorMatrix().apply { setToSaturation(0.0f) }
            if (dark) {
                // Negates each RGB channel and adds 255, leaving alpha as it is, so a value c
                // becomes 255 - c.
                val invert =
                    ColorMatrix(
                        floatArrayOf(
                            -1f, 0f, 0f, 0f, 255f,
                            0f, -1f, 0f, 0f, 255f,
                            0f, 0f, -1f, 0f, 255f,
                            0f, 0f, 0f, 1f, 0f,
                        ),
                    )
                // Combined with grayscale, the result is inverted gray, so light art turns dark on
                // a dark theme.
                invert *= desat
                ColorFilter.colorMatrix(invert)
            } else {
                ColorFilter.colorMatrix(desat)
            }
        }
    // Draws nothing until a bitmap is present.
    bitmap.value?.let { bmp ->
        Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = null,
            modifier = modifier.alpha(alphaAnim.value),
            contentScale = ContentScale.Crop,
            colorFilter = colorFilter,
        )
    }
}

// State accessors for the bitmap shown by FadedLessonArt.
private fun fadedLessonArtBitmap(bitmap: MutableState<Bitmap?>): Bitmap? = bitmap.value

/**
 * Writes a bitmap into the holder used by FadedLessonArt.
 */
private fun setFadedLessonArtBitmap(bitmap: MutableState<Bitmap?>, value: Bitmap?) {
    bitmap.value = value
}

/**
 * Three soft circles drifting behind the path, each with its own x, y and scale animations; their
 * durations differ per blob so the motion never repeats in lockstep.
 */
@Composable
private fun LearningPathAmbientBg() {
    val infiniteTransition = rememberInfiniteTransition()
    val isDark = LocalIsDarkTheme.current
    // Low-alpha fills, one color per blob, indexed by blob number in the Canvas below.
    val bgColors =
        if (isDark) {
            listOf(
                Color(0xFF111827).copy(alpha = 0.30f),
                Color(0xFF1E1B4B).copy(alpha = 0.20f),
                Color(0xFF0F172A).copy(alpha = 0.25f),
            )
        } else {
            listOf(
                Color(0xFFF0FDF4).copy(alpha = 0.25f),
                Color(0xFFEFF6FF).copy(alpha = 0.20f),
                Color(0xFFFAF5FF).copy(alpha = 0.22f),
            )
        }
    // One (x drift, y drift, scale) animation triple per blob.
    val blobs =
        (0..2).map { i ->
            val dx =
                infiniteTransition.animateFloat(
                    0f,
                    1f,
                    animationSpec =
                        infiniteRepeatable(
                            animation = tween(10000 + i * 3000, easing = EaseInOutSine),
                            repeatMode = RepeatMode.Reverse,
                        ),
                )
            // Vertical drift period is 8, 10 or 12 s per blob.
            val dy =
                infiniteTransition.animateFloat(
                    0f,
                    1f,
                    animationSpec =
                        infiniteRepeatable(
                            animation = tween(8000 + i * 2000, easing = EaseInOutSine),
                            repeatMode = RepeatMode.Reverse,
                        ),
                )
            // Scale runs from 0.6 to 1.4 over 7, 11 or 15 s per blob.
            val ds =
                infiniteTransition.animateFloat(
                    0.6f,
                    1.4f,
                    animationSpec =
                        infiniteRepeatable(
                            animation = tween(7000 + i * 4000, easing = EaseInOutSine),
                            repeatMode = RepeatMode.Reverse,
                        ),
                )
            Triple(dx, dy, ds)
        }

    Canvas(modifier = Modifier.fillMaxSize()) {
        blobs.forEachIndexed { i: Int, (aX, aY, aS) ->
            val cx = (0.1f + (i * 0.3f) + aX.value * 0.08f) * size.width
            // Vertical centers sit at 15%, 35% and 55% of the height, plus up to 8%.
            val cy = (0.15f + (i * 0.2f) + aY.value * 0.08f) * size.height
            // Radius is 40% of the width times the scale, so between 24% and 56% of the width.
            drawCircle(
                color = bgColors[i],
                radius = size.width * 0.4f * aS.value,
                center = Offset(cx, cy),
            )
        }
    }
}

/**
 * Fuse phase length: playFuseAndExplosion divides elapsed time by it, so 2500 ms elapsed gives raw
 * progress 0.5 before easing.
 */
private val FUSE_TOTAL_MS = 5000L

/**
 * Explosion phase length: 250 ms elapsed gives raw progress 0.25 before EaseOutCubic.
 */
private val EXPLOSION_DUR_MS = 1000L

/**
 * Reads the intro flag from its state holder.
 */
private fun getShowIntro(showIntro: MutableState<Boolean>) = showIntro.value

private fun setShowIntro(showIntro: MutableState<Boolean>, value: Boolean) {
        showIntro.value = value
}

/**
 * Reads the fuse start lesson id from its state holder.
 */
private fun getAnimateLessonFrom(animateLessonFrom: MutableState<String?>) = animateLessonFrom.value

private fun setAnimateLessonFrom(animateLessonFrom: MutableState<String?>, value: String) {
        animateLessonFrom.value = value
}

private fun setAnimateLessonTo(animateLessonTo: MutableState<String?>, value: String) {
        animateLessonTo.value = value
}

private fun getAnimateLessonTo(animateLessonTo: MutableState<String?>) = animateLessonTo.value

/**
 * Reads fuse progress from its state holder.
 */
private fun getFuseProgress(fuseProgress: MutableFloatState) = fuseProgress.floatValue

private fun setFuseProgress(fuseProgress: MutableFloatState, value: Float) {
        fuseProgress.floatValue = value
}

private fun getExplosionActive(explosionActive: MutableState<Boolean>) = explosionActive.value

private fun setExplosionActive(explosionActive: MutableState<Boolean>, value: Boolean) {
        explosionActive.value = value
}

private fun getExplosionProgress(explosionProgress: MutableFloatState) = explosionProgress.floatValue

private fun setExplosionProgress(explosionProgress: MutableFloatState, value: Float) {
        explosionProgress.floatValue = value
}

private fun getBlackoutActive(blackoutActive: MutableState<Boolean>) = blackoutActive.value

private fun setBlackoutActive(blackoutActive: MutableState<Boolean>, value: Boolean) {
        blackoutActive.value = value
}

private fun getBackdropShown(backdropShown: MutableState<Boolean>) = backdropShown.value

private fun setBackdropShown(backdropShown: MutableState<Boolean>, value: Boolean) {
        backdropShown.value = value
}

/**
 * Reads the pending fuse lesson id from its state holder.
 */
private fun getPendingFuse(pendingFuse: MutableState<String?>) = pendingFuse.value

private fun setPendingFuse(pendingFuse: MutableState<String?>, value: String?) {
        pendingFuse.value = value
}

/**
 * Проигрывает анимацию: 5с горит фитиль → 1с взрыв → пауза 1.2с, затем сбрасывает
 * состояние взрыва и анимации уроков и показывает подложку.
 */
private suspend fun playFuseAndExplosion(
        blackoutActive: MutableState<Boolean>,
        fuseProgress: MutableFloatState,
        explosionActive: MutableState<Boolean>,
        explosionProgress: MutableFloatState,
        animateLessonFrom: MutableState<String?>,
        animateLessonTo: MutableState<String?>,
        backdropShown: MutableState<Boolean>
) {
        // The blackout is lifted as the fuse starts, so the list shows again, already scrolled to
        // the completed lesson.
        setBlackoutActive(blackoutActive, false)
        // Фаза 2 (5с): фитиль
        val fuseStart = System.currentTimeMillis()
        // Setting 0 moves fuseProgress into 0..1, which makes the fuse overlay draw.
        setFuseProgress(fuseProgress, 0f)
        // Progress comes from wall-clock time rather than frame counts, so a slow frame skips
        // ahead instead of stretching the animation; delay(16) paces updates at about 60 per
        // second.
        while (true) {
                val elapsed = System.currentTimeMillis() - fuseStart
                val raw = (elapsed.toFloat() / FUSE_TOTAL_MS).coerceAtMost(1f)
                setFuseProgress(fuseProgress, FastOutSlowInEasing.transform(raw))
                if (elapsed >= FUSE_TOTAL_MS) {
                        break
                }
                delay(16)
        }
        // Pins the end value so the overlay rests exactly on the target center.
        setFuseProgress(fuseProgress, 1f)
        // Звук взрыва
        try {
                // Volume 60 on ToneGenerator's 0–100 scale; the tone plays for 300 ms.
                val toneGen = ToneGenerator(
                        AudioManager.STREAM_MUSIC, 60
                )
                toneGen.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 300)
        } catch (_: Exception) {
        }
        // ── Фаза: взрыв ──
        setExplosionActive(explosionActive, true)
        // Same timing loop as the fuse, over EXPLOSION_DUR_MS with EaseOutCubic, so the burst is
        // fast at first and settles.
        val expStart = System.currentTimeMillis()
        setExplosionProgress(explosionProgress, 0f)
        while (true) {
                val elapsed = System.currentTimeMillis() - expStart
                val raw = (elapsed.toFloat() / EXPLOSION_DUR_MS).coerceAtMost(1f)
                setExplosionProgress(explosionProgress, EaseOutCubic.transform(raw))
                if (elapsed >= EXPLOSION_DUR_MS) {
                        break
                }
                delay(16)
        }
        setExplosionProgress(explosionProgress, 1f)
        // Holds the finished explosion on screen for 1.2 s before clearing it.
        delay(1200)
        // Moving fuseProgress back outside 0..1 and clearing the ids removes both overlays and
        // ends the locked override on the target node.
        setFuseProgress(fuseProgress, 1.2f)
        setExplosionActive(explosionActive, false)
        setExplosionProgress(explosionProgress, 0f)
        setAnimateLessonFrom(animateLessonFrom, "")
        setAnimateLessonTo(animateLessonTo, "")
        setBackdropShown(backdropShown, true)
}

// ─── Вспомогательное ────────────────────────────────────────────

private fun isComplete(progress: Map<String, LessonProgress>, lesson: LessonSummary): Boolean {
        // No progress entry means not complete.
        val p = progress[lesson.id] ?: return false
        // Пройдено: отмечено completed, либо все ответы теста и квиза верны
        return p.completed || (p.testTotal > 0 && p.testCorrect >= p.testTotal &&
                p.quizTotal > 0 && p.quizCorrect >= p.quizTotal)
}

/**
 * Последовательная модель: первый урок всегда открыт, каждый следующий — только после
 * завершения предыдущего ([isComplete]).
 */
private fun isUnlocked(
        sorted: List<LessonSummary>,
        progress: Map<String, LessonProgress>,
        lesson: LessonSummary,
): Boolean {
        // The first lesson, by order or by position in the list, is always open.
        if (lesson.order <= 1 || sorted.indexOf(lesson) == 0) return true
        // The predecessor is found by order - 1, not by list position, so a gap in orders leaves a
        // lesson unlocked through the fallback below.
        val prev = sorted.find { it.order == lesson.order - 1 }
        // With no lesson at order - 1 the lesson counts as unlocked; otherwise the predecessor
        // must be complete.
        return prev?.let { isComplete(progress, it) } ?: true
}

/** P(t) Безье 3-й степени. */
private fun bezierPoint(t: Float, p0: Offset, p1: Offset, p2: Offset, p3: Offset): Offset {
        // Cubic Bernstein form. With p0 = p1 and p2 = p3, as in the fuse overlay, the point moves
        // on the straight line with weight t²(3 - 2t) on the end: t = 0.5 gives the midpoint, t =
        // 0.25 gives 15.6% of the way.
        val mt = 1f - t
        return Offset(
                x = mt * mt * mt * p0.x + 3f * mt * mt * t * p1.x + 3f * mt * t * t * p2.x + t * t * t * p3.x,
                y = mt * mt * mt * p0.y + 3f * mt * mt * t * p1.y + 3f * mt * t * t * p2.y + t * t * t * p3.y,
        )
}

// ─── Перемещаемое окно уровней ──────────────
private fun getOverlayWindowX(overlayWindowX: MutableFloatState) = overlayWindowX.floatValue

/**
 * Writes the fuse overlay's window X through its state holder.
 */
private fun setOverlayWindowX(overlayWindowX: MutableFloatState, value: Float) {
        overlayWindowX.floatValue = value
}

/**
 * Reads the fuse overlay's window Y from its state holder.
 */
private fun getOverlayWindowY(overlayWindowY: MutableFloatState) = overlayWindowY.floatValue

/**
 * Writes the fuse overlay's window Y through its state holder.
 */
private fun setOverlayWindowY(overlayWindowY: MutableFloatState, value: Float) {
        overlayWindowY.floatValue = value
}

// ─── Окно EXP ──────
private fun getExpWindowX(expWindowX: MutableFloatState) = expWindowX.floatValue

/** Title row in the path's top surface. */
@Composable
private fun LessonsSurfaceContent() {
    // Padding matches the list's 16 dp horizontal content padding, so the title lines up with the
    // path.
    Text(
        "Lessons",
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
    )
}

/** Gap after the last lesson of a level, before the next level. */
@Composable
private fun LessonsListHeader() {
    // Emitted as the last item of every level block and counted as one item by both scroll
    // calculations.
    Spacer(Modifier.height(16.dp))
}

/** Room below the last level. */
@Composable
private fun LessonsListFooter() {
    // Taller than the gap between levels, so the last node can scroll above the bottom edge.
    Spacer(Modifier.height(80.dp))
}
