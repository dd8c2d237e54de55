package chat.ailingo.nativeapp.ui.screens.lessons

import android.graphics.Bitmap
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import chat.ailingo.nativeapp.ui.theme.LocalIsDarkTheme

// State accessors for the bitmap shown by FadedLessonArt.
private fun fadedLessonArtBitmap(bitmap: MutableState<Bitmap?>): Bitmap? = bitmap.value

private fun setFadedLessonArtBitmap(bitmap: MutableState<Bitmap?>, value: Bitmap?) {
    bitmap.value = value
}

@Composable
private fun LearningPathAmbientBg() {
    val infiniteTransition = rememberInfiniteTransition()
    val isDark = LocalIsDarkTheme.current
    // Both palettes need exactly three entries, because bgColors is indexed by blob index 0..2.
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
            // Each blob and axis gets its own period (x 10/13/16 s, y 8/10/12 s, scale 7/11/15 s),
            // so the motions drift out of step. Reverse swings each one back and forth.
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
            // With the 0.4 factor below, a scale of 0.6–1.4 gives a radius of 0.24–0.56 of the
            // canvas width.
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
        // Centres step across the canvas by blob index and drift at most 0.08 of a side. Blob 0
        // sits at x 0.10–0.18, y 0.15–0.23, and blob 2 at x 0.70–0.78, y 0.55–0.63.
        blobs.forEachIndexed { i: Int, (aX, aY, aS) ->
            val cx = (0.1f + (i * 0.3f) + aX.value * 0.08f) * size.width
            val cy = (0.15f + (i * 0.2f) + aY.value * 0.08f) * size.height
            // The radius depends on width alone, so canvas height never changes blob size.
            drawCircle(
                color = bgColors[i],
                radius = size.width * 0.4f * aS.value,
                center = Offset(cx, cy),
            )
        }
    }
}
