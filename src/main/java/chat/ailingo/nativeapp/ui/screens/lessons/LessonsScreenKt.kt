package chat.ailingo.nativeapp.ui.screens.lessons

import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import chat.ailingo.nativeapp.data.model.LessonProgress
import chat.ailingo.nativeapp.data.model.LessonSummary
import kotlinx.coroutines.delay

private val FUSE_TOTAL_MS = 5000L

private val EXPLOSION_DUR_MS = 1000L

private fun getShowIntro(showIntro: MutableState<Boolean>) = showIntro.value

private fun setShowIntro(showIntro: MutableState<Boolean>, value: Boolean) {
        showIntro.value = value
}

private fun getAnimateLessonFrom(animateLessonFrom: MutableState<String?>) = animateLessonFrom.value

private fun setAnimateLessonFrom(animateLessonFrom: MutableState<String?>, value: String) {
        animateLessonFrom.value = value
}

private fun setAnimateLessonTo(animateLessonTo: MutableState<String?>, value: String) {
        animateLessonTo.value = value
}

private fun getAnimateLessonTo(animateLessonTo: MutableState<String?>) = animateLessonTo.value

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
        setBlackoutActive(blackoutActive, false)
        // Фаза 2 (5с): фитиль
        val fuseDuration = FUSE_TOTAL_MS
        val fuseStart = System.currentTimeMillis()
        setFuseProgress(fuseProgress, 0f)
        while (true) {
                val elapsed = System.currentTimeMillis() - fuseStart
                // Progress comes from wall-clock time, so late frames jump ahead instead of
                // stretching the 5 s burn; the clamp keeps the easing input within 0..1 when the
                // last frame overshoots.
                val raw = (elapsed.toFloat() / fuseDuration).coerceAtMost(1f)
                setFuseProgress(fuseProgress, FastOutSlowInEasing.transform(raw))
                if (elapsed >= fuseDuration) {
                        break
                }
                delay(16)
        }
        // Forces exactly 1f regardless of the eased value computed on the final frame.
        setFuseProgress(fuseProgress, 1f)
        // Звук взрыва
        try {
                val toneGen = ToneGenerator(
                        AudioManager.STREAM_MUSIC, 60
                )
                toneGen.startTone(93, 300)
        } catch (_: Exception) {
        }
        // ── Фаза: взрыв ──
        setExplosionActive(explosionActive, true)
        val expDuration = EXPLOSION_DUR_MS
        val expStart = System.currentTimeMillis()
        setExplosionProgress(explosionProgress, 0f)
        while (true) {
                val elapsed = System.currentTimeMillis() - expStart
                val raw = (elapsed.toFloat() / expDuration).coerceAtMost(1f)
                setExplosionProgress(explosionProgress, EaseOutCubic.transform(raw))
                if (elapsed >= expDuration) {
                        break
                }
                delay(16)
        }
        setExplosionProgress(explosionProgress, 1f)
        delay(1200)
        // Leaves fuse progress at 1.2f, above the 0..1 range written during the burn.
        setFuseProgress(fuseProgress, 1.2f)
        setExplosionActive(explosionActive, false)
        setExplosionProgress(explosionProgress, 0f)
        // Clears to empty strings, not null, since these setters take only non-null values.
        setAnimateLessonFrom(animateLessonFrom, "")
        setAnimateLessonTo(animateLessonTo, "")
        // The backdrop appears only after about 7.2 s in all: 5 s burn, 1 s explosion, 1.2 s
        // pause.
        setBackdropShown(backdropShown, true)
}

// ─── Вспомогательное ────────────────────────────────────────────

private fun isComplete(progress: Map<String, LessonProgress>, lesson: LessonSummary): Boolean {
        // A lesson with no progress entry is never complete.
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
        // The first lesson is open whether identified by order 1 (or lower) or by being first in
        // the sorted list.
        if (lesson.order <= 1 || sorted.indexOf(lesson) == 0) return true
        val prev = sorted.find { it.order == lesson.order - 1 }
        // If no lesson has order exactly one less, this lesson counts as unlocked, so a gap in the
        // numbering never locks anything.
        return prev?.let { isComplete(progress, it) } ?: true
}

/** P(t) Безье 3-й степени. */
private fun bezierPoint(t: Float, p0: Offset, p1: Offset, p2: Offset, p3: Offset): Offset {
        // Cubic Bernstein form: t=0 gives p0, t=1 gives p3, t=0.5 gives (p0 + 3·p1 + 3·p2 + p3) /
        // 8.
        val mt = 1f - t
        return Offset(
                x = mt * mt * mt * p0.x + 3f * mt * mt * t * p1.x + 3f * mt * t * t * p2.x + t * t * t * p3.x,
                y = mt * mt * mt * p0.y + 3f * mt * mt * t * p1.y + 3f * mt * t * t * p2.y + t * t * t * p3.y,
        )
}

// ─── Перемещаемое окно уровней ──────────────
private fun getOverlayWindowX(overlayWindowX: MutableFloatState) = overlayWindowX.floatValue

private fun setOverlayWindowX(overlayWindowX: MutableFloatState, value: Float) {
        overlayWindowX.floatValue = value
}

private fun getOverlayWindowY(overlayWindowY: MutableFloatState) = overlayWindowY.floatValue

private fun setOverlayWindowY(overlayWindowY: MutableFloatState, value: Float) {
        overlayWindowY.floatValue = value
}

// ─── Окно EXP ──────
private fun getExpWindowX(expWindowX: MutableFloatState) = expWindowX.floatValue
