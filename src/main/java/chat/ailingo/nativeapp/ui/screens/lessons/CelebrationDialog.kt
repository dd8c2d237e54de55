/*
 * Shows a full-screen lesson-completion dialog that plays a fireworks particle show behind a
 * pulsing trophy and a card holding the lesson title and a dismiss button. One coroutine loop owns
 * the simulation: it spawns rockets, moves them, turns each rocket that reaches its target height
 * into sparks, and ages the sparks before publishing new lists to Compose state. The Canvas reads
 * those lists every frame and also writes the canvas size back into state, which the loop needs
 * before it launches anything. A second coroutine plays a fixed vibration pattern once.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Firework color palettes; one is picked at random per explosion
private val PALETTES = listOf(
    listOf(Color(0xFFFF4757), Color(0xFFFF6B81), Color(0xFFFF8FA3), Color.White),
    listOf(Color(0xFFFFD700), Color(0xFFFFA500), Color(0xFFFF8C00), Color(0xFFFFF8DC)),
    listOf(Color(0xFF00D2FF), Color(0xFF1E90FF), Color(0xFF4169E1), Color.White),
    listOf(Color(0xFF00FF7F), Color(0xFF32CD32), Color(0xFF00E676), Color(0xFFE0FFE0)),
    listOf(Color(0xFFFF69B4), Color(0xFFFF1493), Color(0xFFC71585), Color.White),
    listOf(Color(0xFF9B59B6), Color(0xFF8E44AD), Color(0xFFDDA0DD), Color.White),
    listOf(Color(0xFFFF5722), Color(0xFFFF9800), Color(0xFFFFEB3B), Color.White),
    listOf(Color(0xFFF44336), Color(0xFFE91E63), Color(0xFFFFC107), Color.White)
)

/**
 * The chance of each palette is 1 in PALETTES.size, which is 1 in 8 for the list above.
 */
private fun randomPalette(): List<Color> = PALETTES[Random.nextInt(PALETTES.size)]

// Radial explosion: each spark gets a slower, fainter trailing spark
private fun createBurst(x: Float, y: Float, palette: List<Color>, count: Int = 150): List<Spark> =
    (0 until count).flatMap {
        // Each loop step yields two sparks, so the default count of 150 gives 300 sparks.
        val angle = Random.nextFloat() * PI.toFloat() * 2f
        // Speed falls between 150 and 750 px/s, and the direction is spread uniformly over a full
        // circle.
        val speed = Random.nextFloat() * 600f + 150f
        // Life falls between 0.8 and 3.0 seconds.
        val life = Random.nextFloat() * 2.2f + 0.8f
        val c = palette[Random.nextInt(palette.size)]
        val spark = Spark(
            x, y,
            cos(angle) * speed, sin(angle) * speed,
            life, life,
            c,
            Random.nextFloat() * 6f + 3f
        )
        // The trail spark shares the main spark's direction at 60% of its speed, so it lags behind
        // along the same ray. It is passed half the life value next to the full one, so it starts
        // half faded and dies first, with alpha 0.5 and a radius of 1–4 px.
        val trailSpark = Spark(
            x, y,
            cos(angle) * speed * 0.6f, sin(angle) * speed * 0.6f,
            0.5f * life, life,
            c.copy(alpha = 0.5f),
            Random.nextFloat() * 3f + 1f
        )
        listOf(spark, trailSpark)
    }

// Stationary sparks placed on a circle of random radius around the explosion point
private fun createRing(x: Float, y: Float, color: Color, count: Int = 60): List<Spark> {
    // The ring radius of 40–120 px is picked once, so every spark in one call sits on the same
    // circle.
    val radius = Random.nextFloat() * 80f + 40f
    return (0 until count).map {
        val angle = Random.nextFloat() * PI.toFloat() * 2f
        // Zero velocity keeps these sparks in place until gravity in the update loop pulls them
        // down.
        val life = Random.nextFloat() * 1.5f + 0.5f
        Spark(
            x + cos(angle) * radius, y + sin(angle) * radius,
            0f, 0f,
            life, life,
            color,
            Random.nextFloat() * 4f + 3f
        )
    }
}

@Composable
fun CelebrationDialog(lessonTitle: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Trophy pulsing scale animation
    val infiniteTransition = rememberInfiniteTransition()
    // The trophy swings between 0.8 and 1.2 scale in 500 ms each way, so one full pulse takes one
    // second.
    val trophyScale by infiniteTransition.animateFloat(
        initialValue = 0.8f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(500),
            repeatMode = RepeatMode.Reverse
        )
    )

    // Spark particle state
    var sparks by remember { mutableStateOf(listOf<Spark>()) }
    var rockets by remember { mutableStateOf(listOf<FireworkRocket>()) }
    // The size starts at 1 so the launch check further down stays false until the Canvas has drawn
    // once and stored its real size.
    var screenW by remember { mutableFloatStateOf(1f) }
    var screenH by remember { mutableFloatStateOf(1f) }

    var frameTime by remember { mutableFloatStateOf(0f) }

    // Launch fireworks on an interval
    var launchFrame by remember { mutableIntStateOf(0) }

    // Runs for as long as the dialog stays composed. Each pass steps the simulation, reassigns the
    // state lists so the Canvas redraws, and then waits about 16 ms.
    LaunchedEffect(Unit) {
        var lastFrame = System.nanoTime()
        while (true) {
            val now = System.nanoTime()
            // The step is clamped to 5–50 ms, so after a stall of 200 ms the simulation only
            // advances 50 ms and sparks do not jump across the screen.
            val dt = ((now - lastFrame) / 1_000_000_000f).coerceIn(0.005f, 0.05f)
            lastFrame = now
            frameTime += dt

            // Launch new rockets periodically
            if (screenW > 100f && ++launchFrame % 5 == 0) {
                // The rocket starts at the bottom edge within the middle 70% of the width and
                // rises at 800–2000 px/s. Its target lies 2%–14% of the height below the top.
                rockets = rockets + FireworkRocket(
                    x = Random.nextFloat() * screenW * 0.7f + screenW * 0.15f,
                    y = screenH,
                    vy = -(Random.nextFloat() * 1200f + 800f),
                    targetY = screenH * 0.02f + Random.nextFloat() * screenH * 0.12f
                )
            }

            // Update rockets
            val stillFlying = mutableListOf<FireworkRocket>()
            for (r in rockets) {
                val ny = r.y + r.vy * dt
                // A rocket explodes on the first step whose new y reaches or passes its target.
                // The burst and ring are placed at targetY instead of ny, so an overshoot does not
                // move the explosion.
                if (ny <= r.targetY && !r.exploded) {
                    val palette = randomPalette()
                    sparks = sparks + createBurst(r.x, r.targetY, palette)
                    sparks = sparks + createRing(r.x, r.targetY, palette[0], 40)
                    // One explosion adds 300 burst sparks and 40 ring sparks, 340 in all. A third
                    // overlapping explosion would bring the list to 1020, so the oldest 220 are
                    // dropped to keep the newest 800.
                    if (sparks.size > 800) sparks = sparks.drop(sparks.size - 800)
                    // Marking the rocket inactive makes the filter below remove it in this same
                    // pass.
                    stillFlying.add(r.copy(y = ny, exploded = true, active = false))
                } else {
                    stillFlying.add(if (ny > r.targetY) r.copy(y = ny) else r)
                }
            }
            rockets = stillFlying.filter { it.active }

            // Update sparks
            for (s in sparks) {
                if (s.life <= 0f) continue
                // Spark fields are changed in place; Compose only sees these changes because the
                // list is reassigned just below. Gravity adds 80 px/s² downward.
                s.x += s.vx * dt; s.y += s.vy * dt; s.vy += 80f * dt
                // The size shrinks by 0.5% on every pass, so the rate depends on the pass count
                // and not on dt.
                s.life -= dt; s.size *= 0.995f
            }
            // Assigning the filtered list creates a new list instance, which the Canvas picks up
            // when it redraws.
            sparks = sparks.filter { it.life > 0f }
            delay(16)
        }
    }

    LaunchedEffect(Unit) {
        // Runs on the IO dispatcher in the composition's scope. Any exception the vibration calls
        // throw is caught and ignored.
        scope.launch(Dispatchers.IO) {
            try {
                // Each round buzzes twice for 80 ms, with 120 ms and then 180 ms waits. The three
                // rounds take about 900 ms before the final long and short pulses.
                repeat(3) {
                    // The service is looked up again before every pulse; if it returns null, the
                    // ?. skips that pulse.
                    context.getSystemService(Vibrator::class.java)?.vibrate(
                        VibrationEffect.createOneShot(
                            80,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                    kotlinx.coroutines.delay(120)
                    context.getSystemService(Vibrator::class.java)?.vibrate(
                        VibrationEffect.createOneShot(
                            80,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                    kotlinx.coroutines.delay(180)
                }
                context.getSystemService(Vibrator::class.java)?.vibrate(
                    VibrationEffect.createOneShot(
                        300,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
                kotlinx.coroutines.delay(200)
                context.getSystemService(Vibrator::class.java)?.vibrate(
                    VibrationEffect.createOneShot(
                        150,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } catch (e: Exception) {
            }
        }
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        // The nearly opaque black backdrop fills the screen and dismisses the dialog on a tap,
        // with no ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xEE000000))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onDismiss() }
                ),
            contentAlignment = Alignment.Center
        ) {
            // Fireworks canvas
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Drawing is the only place these sizes are set, and the launch check in the loop
                // depends on them.
                screenW = size.width
                screenH = size.height

                // Rockets
                for (r in rockets) {
                    // The three fainter circles are offset by -vy times 0.01, 0.02 and 0.04. Since
                    // vy is negative, at -1000 px/s they sit 10, 20 and 40 px below the head as a
                    // tail.
                    drawCircle(Color(0xFFFFEE88), 4f, Offset(r.x, r.y))
                    drawCircle(
                        Color(0x88FFEE88),
                        6f,
                        Offset(r.x, r.y - r.vy * 0.01f)
                    )
                    drawCircle(
                        Color(0x33FFEE88),
                        8f,
                        Offset(r.x, r.y - r.vy * 0.02f)
                    )
                    drawCircle(
                        Color(0x11FFEE88),
                        11f,
                        Offset(r.x, r.y - r.vy * 0.04f)
                    )
                }

                // Sparks
                for (s in sparks) {
                    // Alpha follows the remaining share of life. For example, with 1.5 of 3.0
                    // seconds left, a = 0.5, so the core draws at alpha 0.4 and the halo at 0.1.
                    val a = (s.life / s.maxLife).coerceIn(0f, 1f)
                    drawCircle(
                        s.color.copy(alpha = a * 0.8f),
                        s.size,
                        Offset(s.x, s.y)
                    )
                    // The halo is 3 px wider than the core and much fainter, which gives each
                    // spark a glow.
                    drawCircle(
                        s.color.copy(alpha = a * 0.2f),
                        s.size + 3f,
                        Offset(s.x, s.y)
                    )
                }
            }

            Column(
                modifier = Modifier.padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The scale modifier only changes how the glyph is drawn; its layout size stays
                // fixed, so the card below does not move while it pulses.
                Box(
                    modifier = Modifier.scale(trophyScale),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "\uD83C\uDFC6",
                        fontSize = 80.sp
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))

                Card(
                    modifier = Modifier.fillMaxWidth(0.9f),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFF1A1A3E)
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            "MEGA SUCCESS!",
                            style = MaterialTheme.typography.headlineMedium.copy(
                                fontWeight = FontWeight.ExtraBold,
                                letterSpacing = 1.sp
                            ),
                            color = Color(0xFFFFE48F)
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        Text(
                            "YOU COMPLETED",
                            style = MaterialTheme.typography.labelSmall,
                            color = Color(0xFFB968FC).copy(alpha = 0.7f)
                        )

                        Spacer(modifier = Modifier.height(4.dp))

                        Text(
                            lessonTitle,
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontWeight = FontWeight.Bold
                            ),
                            color = Color(0xFFC881FF),
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.height(20.dp))

                        // This button and the backdrop tap both call the same onDismiss, and the
                        // dialog's own back and outside-click requests use it as well.
                        Button(
                            onClick = onDismiss,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(52.dp),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFFB968FC),
                                contentColor = Color.White
                            )
                        ) {
                            Text(
                                "Awesome!",
                                fontWeight = FontWeight.Bold,
                                fontSize = 16.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
