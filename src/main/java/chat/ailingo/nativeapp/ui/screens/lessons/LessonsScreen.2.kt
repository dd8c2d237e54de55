package chat.ailingo.nativeapp.ui.screens.lessons

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import chat.ailingo.nativeapp.data.model.LessonSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private fun setExpWindowX(expWindowX: MutableFloatState, v: Float) {
    expWindowX.floatValue = v
}

private fun getExpWindowY(expWindowY: MutableFloatState): Float = expWindowY.floatValue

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
    // Lesson numbers of zero or below draw nothing.
    if (lessonNumber <= 0) return
    val art =
        remember(lessonNumber) {
            "${"https://www.lessons.example".trimEnd('/')}/api/v1/lessons/image/$lessonNumber"
        }
    // Keyed on lessonNumber, so a new lesson resets the image and alpha to 0.
    val bitmap = remember(lessonNumber) { mutableStateOf<Bitmap?>(null) }
    val alphaAnim = remember(lessonNumber) { Animatable(0f) }
    LaunchedEffect(art) {
        // Runs the load on the IO dispatcher; the effect restarts when the URL changes.
        withContext(Dispatchers.IO) { loadLessonBitmap(art, bitmap) }
    }
    // Keyed on the bitmap, so the fade starts only once the image has loaded; until then alpha
    // stays 0.
    LaunchedEffect(bitmap.value) {
        if (bitmap.value == null) return@LaunchedEffect
        // Fades in to 0.03 over 2.8 s, then swings between 0.03 and 0.08 every 5.2 s until the
        // effect is cancelled.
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
            val desat = ColorMatrix().apply { setToSaturation(0.0f) }
            if (dark) {
                // Each colour channel maps c to 255 - c; alpha is left unchanged.
                val invert =
                    ColorMatrix(
                        floatArrayOf(
                            -1f, 0f, 0f, 0f, 255f,
                            0f, -1f, 0f, 0f, 255f,
                            0f, 0f, -1f, 0f, 255f,
                            0f, 0f, 0f, 1f, 0f,
                        ),
                    )
                // Merges the inversion and the desaturation into one matrix, so a single filter
                // both grays and inverts the art.
                invert *= desat
                ColorFilter.colorMatrix(invert)
            } else {
                ColorFilter.colorMatrix(desat)
            }
        }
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
