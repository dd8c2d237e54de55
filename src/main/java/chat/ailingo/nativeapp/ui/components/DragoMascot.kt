/*
 * Shows an animated mascot that plays a one-time waving entrance, then loops one of three idle
 * animations, and plays a one-shot reaction when a trigger parameter changes. Remembered state
 * (reaction, reactionCount, idleIdx, entranceDone) is turned into a string key, and the key block
 * rebuilds the AndroidView whenever that key changes, so each factory decodes and starts a fresh
 * drawable. Animation end callbacks write back into that state. The entrance end sets
 * entranceDone, and a reaction end clears reaction, which moves the key on to the next phase.
 */
package chat.ailingo.nativeapp.ui.components

import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.graphics.ImageDecoder
import android.os.Build
import android.widget.ImageView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import chat.ailingo.nativeapp.R
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * Triggers act on change, not on value. correctTrigger and wrongTrigger start a reaction only when
 * they change to a number above zero, and perfectTrigger only when it becomes true. Because
 * LaunchedEffect also runs on first composition, a positive or true starting value fires at once.
 */
@Composable
fun DragoMascot(
    correctTrigger: Int = 0,
    wrongTrigger: Int = 0,
    perfectTrigger: Boolean = false,
    showEntrance: Boolean = true,
    modifier: Modifier = Modifier
) {
    // An empty string means no reaction is playing; the effects below set it to "cheer", "sad" or
    // "surprised".
    var reaction by remember { mutableStateOf("") }
    val rng = remember { Random(System.currentTimeMillis()) }
    // The starting index is drawn from 0 until 3, which matches the three entries in idle.
    var idleIdx by remember { mutableIntStateOf(rng.nextInt(3)) }
    val idle = remember { listOf(R.raw.drago_looksaround1, R.raw.drago_looksaround2, R.raw.drago_looksaround3) }
    val cheer = remember { listOf(R.raw.drago_cheer1, R.raw.drago_cheer2) }

    // Use counters so re-triggering the same animation (e.g. two correct answers in a row)
    // still changes the composable key and restarts the AnimatedImageDrawable.
    var reactionCount by remember { mutableIntStateOf(0) }
    var entranceDone by remember { mutableStateOf(false) }

    // Random idle animation switch
    LaunchedEffect(Unit) {
        // nextLong excludes its upper bound, so each wait lasts 6000 to 12000 ms inclusive.
        delay(rng.nextLong(6000, 12001))
        while (true) {
            val next = rng.nextInt(idle.size)
            // Re-roll immediately when the same idle animation was picked
            if (next == idleIdx && idle.size > 1) continue
            // The new index only shows when the key falls through to idle; during the entrance or
            // a reaction it is stored and used afterwards.
            idleIdx = next
            delay(rng.nextLong(6000, 12001))
        }
    }

    // Reaction triggers — bump counter to force composable recreation with new drawable
    LaunchedEffect(correctTrigger) {
        // Bumping the counter gives each reaction a new key, for example "cheer-1" then "cheer-2",
        // so the view is rebuilt even when the reaction name is unchanged.
        if (correctTrigger > 0) { reactionCount++; reaction = "cheer" }
    }
    LaunchedEffect(wrongTrigger) {
        if (wrongTrigger > 0) { reactionCount++; reaction = "sad" }
    }
    LaunchedEffect(perfectTrigger) {
        if (perfectTrigger) { reactionCount++; reaction = "surprised" }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The order sets the priority: entrance, then reaction, then idle. With the entrance
        // unfinished, reaction "sad" and count 3, the key is "entrance", and "sad-3" follows once
        // the entrance ends.
        val key = when {
            showEntrance && !entranceDone -> "entrance"
            reaction.isNotEmpty() -> "$reaction-$reactionCount"
            else -> "idle-$idleIdx"
        }

        // A new key discards the old AndroidView and runs a fresh factory. Only that rebuild
        // restarts an animation, because the factory runs once per key.
        key(key) {
            when {
                showEntrance && !entranceDone -> {
                    AndroidView(
                        factory = { ctx ->
                            ImageView(ctx).apply {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                // ImageDecoder and AnimatedImageDrawable need API 28, so below
                                // that the ImageView is left without a drawable.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    val src = ImageDecoder.createSource(ctx.resources, R.raw.drago_waving1)
                                    // The empty header listener keeps the decoder's default size
                                    // and settings.
                                    val d = ImageDecoder.decodeDrawable(src) { _, _, _ -> }
                                    setImageDrawable(d)
                                    (d as? AnimatedImageDrawable)?.let { anim ->
                                        anim.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                                            override fun onAnimationEnd(drawable: Drawable) {
                                                // Setting the flag changes the key, which swaps in
                                                // the reaction or idle view.
                                                entranceDone = true
                                            }
                                        })
                                        anim.start()
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
                reaction.isNotEmpty() -> {
                    // The cheer variant is drawn at random here. Only the pick made when the
                    // factory first runs is shown for this key.
                    val res = when (reaction) {
                        "cheer" -> cheer[rng.nextInt(cheer.size)]
                        "surprised" -> R.raw.drago_suprised
                        "sad" -> R.raw.drago_sad1
                        else -> idle[0]
                    }
                    AndroidView(
                        factory = { ctx ->
                            ImageView(ctx).apply {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    val src = ImageDecoder.createSource(ctx.resources, res)
                                    val d = ImageDecoder.decodeDrawable(src) { _, _, _ -> }
                                    setImageDrawable(d)
                                    (d as? AnimatedImageDrawable)?.let { anim ->
                                        anim.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                                            override fun onAnimationEnd(drawable: Drawable) {
                                                // Clearing reaction makes the key "idle-$idleIdx",
                                                // which returns the mascot to its idle loop.
                                                reaction = ""
                                            }
                                        })
                                        anim.start()
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
                else -> {
                    AndroidView(
                        factory = { ctx ->
                            ImageView(ctx).apply {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    val src = ImageDecoder.createSource(ctx.resources, idle[idleIdx])
                                    val d = ImageDecoder.decodeDrawable(src) { _, _, _ -> }
                                    setImageDrawable(d)
                                    (d as? AnimatedImageDrawable)?.let { anim ->
                                        anim.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                                            // Restarting on end makes the idle animation loop
                                            // until the key changes.
                                            override fun onAnimationEnd(drawable: Drawable) {
                                                (drawable as? AnimatedImageDrawable)?.start()
                                            }
                                        })
                                        anim.start()
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }
}
