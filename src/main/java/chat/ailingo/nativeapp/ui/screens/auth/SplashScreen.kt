/*
 * Shows a splash screen: a full-screen animated intro image under a dark gradient, a title near
 * the top, and a bottom section that fades in with a random loading line, a spinner and finally a
 * start button. Two coroutines start together when the screen enters composition. One asks
 * SplashViewModel to check auth and preload, handing it the navigation lambdas and a readiness
 * callback. The other is a timer that ends the intro, waits for that callback, and then reveals
 * the button. The coroutines and the UI share three remembered flags, and each flag only ever
 * changes from false to true.
 */
package chat.ailingo.nativeapp.ui.screens.auth

import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.os.Build
import android.widget.ImageView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.R
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.amber600
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * Loading lines; one is picked at random per screen instance. The list must stay non-empty,
 * because Random.nextInt(size) throws when size is 0.
 */
private val ONE_LINERS = listOf(
    "Loading dragon... please pet patiently 🐉",
    "Compiling Chinese characters... 一, 二, 三...",
    "Brewing tea while the app loads 🍵",
    "Memorizing all 50,000 characters... just kidding",
    "Asking Drago to hurry up... he says 等一下!",
    "Polishing tones... mā má mǎ mà!",
    "Finding the best dumplings in the area 🥟",
    "Consulting Confucius for wisdom...",
    "Charging the pinyin generator... bzzzt",
    "Untangling noodles... almost there 🍜",
    "Calibrating chopstick grip strength...",
    "Teaching Drago new vocabulary... he's a slow learner",
    "Making sure all strokes are in correct order ✍️",
    "Warning: may contain traces of 普通话",
    "Summoning good luck dragons... 加油!",
    "Warming up the tone machine... beep boop",
    "Reticulating splines... wait, wrong app",
    "Convincing Drago to stop eating the flashcards 🃏",
    "Polishing the Great Wall... one brick at a time 🧱",
    "Brewing oolong... this could take a moment",
    "Teaching tones to a tone-deaf dragon... mā? má? mǎ? mà?",
    "Herding pandas... this is harder than it looks 🐼",
)

/**
 * onNavigateToOnboarding defaults to onNavigateToDashboard, so a caller that passes no onboarding
 * route sends those users to the dashboard instead.
 */
@Composable
fun SplashScreen(
    onNavigateToLogin: () -> Unit,
    onNavigateToDashboard: () -> Unit,
    onNavigateToOnboarding: () -> Unit = onNavigateToDashboard,
) {
    // viewModel() returns the same instance across recompositions, so the factory built here is
    // only used when the view model is first created.
    val viewModel: SplashViewModel = viewModel(factory = ViewModelFactory())

    // Pick a random one-liner once
    val oneLiner = remember { ONE_LINERS[Random.nextInt(ONE_LINERS.size)] }
    // Set by the timer at 6.1 s; it removes the one-liner and spinner from the bottom section.
    var animationEnded by remember { mutableStateOf(false) }
    // Set only after both the intro has ended and dashboardReady is true; it drives the button's
    // enter animation.
    var showStartButton by remember { mutableStateOf(false) }
    // Written by the view model callback and read by the timer loop. The delegated state read
    // returns the current value on each loop iteration.
    var dashboardReady by remember { mutableStateOf(false) }

    // Launch auth check + pre-load
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition. Only onDashboardReady touches local state;
        // the navigation lambdas are passed through unchanged.
        viewModel.checkAuthAndPreload(
            onLogin = onNavigateToLogin,
            onDashboard = onNavigateToDashboard,
            onOnboarding = onNavigateToOnboarding,
            onDashboardReady = { dashboardReady = true },
        )
    }

    // After 6.1s animation, show Start button once preload is also done
    LaunchedEffect(Unit) {
        // Button timing: the intro runs 6.1 s, then the loop polls every 150 ms until
        // onDashboardReady has fired, then waits 400 ms more. The button therefore appears no earlier than 6.5 s, or
        // about 400 ms after preload finishes if that comes later.
        delay(6100)
        // Between this point and the button appearing, the bottom section is empty for at least
        // 400 ms.
        animationEnded = true
        // This loop has no timeout. The button stays hidden until the view model calls
        // onDashboardReady.
        while (!dashboardReady) delay(150)
        delay(400)
        showStartButton = true
    }

    // Dark background
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0A14)),
        contentAlignment = Alignment.TopStart,
    ) {
        // ── Animated intro image ──
        AndroidView(
            factory = { ctx ->
                ImageView(ctx).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // ImageDecoder and AnimatedImageDrawable need API 28. On older devices the
                    // ImageView gets no drawable, so only the dark background and overlay show.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val source = ImageDecoder.createSource(ctx.resources, R.raw.drago_intro)
                        // The empty header listener keeps the decoder's default size and settings.
                        val drawable = ImageDecoder.decodeDrawable(source) { _, _, _ -> }
                        setImageDrawable(drawable)
                        if (drawable is AnimatedImageDrawable) {
                            // A repeat count of 0 plays the animation through once without
                            // looping.
                            drawable.repeatCount = 0
                            // An AnimatedImageDrawable does not animate until start() is called.
                            // The factory runs only once and there is no update block, so
                            // recomposition does not restart the animation.
                            drawable.start()
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
        )

        // ── Dark gradient overlay at top and bottom for text readability ──
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFF0A0A14).copy(alpha = 0.6f),
                            Color.Transparent,
                            Color.Transparent,
                            Color(0xFF0A0A14).copy(alpha = 0.7f),
                        ),
                    ),
                ),
        )

        // The 0.18 top spacer and the 1 middle spacer share the leftover height in a 0.18:1 ratio.
        // This places the title about 15% (0.18 / 1.18) of the free space below the top, with the
        // bottom section pushed to the bottom.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Title + subtitle near top
            Spacer(modifier = Modifier.weight(0.18f))
            // The 0.95 alpha slightly dims the title against the top gradient, which is 60% opaque
            // there.
            Text(
                text = "AILingo.chat",
                color = Color.White,
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 5.sp,
                fontFamily = FontFamily.Serif,
                modifier = Modifier.alpha(0.95f),
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "Mandarin Learning Made Fun!",
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.SansSerif,
                letterSpacing = 2.sp,
            )

            // Push bottom content down
            Spacer(modifier = Modifier.weight(1f))

            // Animated section — fades in at bottom
            var visible by remember { mutableStateOf(false) }
            // This coroutine has its own clock, independent of the splash timer. The 800 ms delay
            // plus the 800 ms enter animation makes the section fully visible at about 1.6 s.
            LaunchedEffect(Unit) {
                delay(800)
                visible = true
            }

            // The slide starts a quarter of the section's own height below its resting place. For
            // example, a 200 px tall section rises 50 px while it fades in.
            AnimatedVisibility(
                visible = visible,
                enter = fadeIn(tween(800)) + slideInVertically(tween(800)) { it / 4 },
            ) {
                // The bottom padding is applied first, so the 56 dp gap from the screen edge is
                // outside the horizontal inset.
                Column(
                    modifier = Modifier
                        .padding(bottom = 56.dp)
                        .padding(horizontal = 32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // One-liner text (shown until the animation ends)
                    if (!animationEnded) {
                        // Visible from about 0.8 s, when the section appears, until 6.1 s, when
                        // animationEnded turns true.
                        Text(
                            text = oneLiner,
                            color = Color.White.copy(alpha = 0.6f),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Light,
                            fontFamily = FontFamily.SansSerif,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.sp,
                        )

                        Spacer(modifier = Modifier.height(20.dp))

                        // The spinner is indeterminate and reflects no real progress; it
                        // disappears together with the one-liner.
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = Color.White.copy(alpha = 0.4f),
                            strokeWidth = 2.dp,
                        )
                    }

                    // Start button
                    AnimatedVisibility(
                        visible = showStartButton,
                        enter = fadeIn(tween(600)) + scaleIn(tween(600)),
                    ) {
                        // The click is routed through the view model. This screen never calls the
                        // navigation lambdas itself; only the view model receives them.
                        Button(
                            onClick = { viewModel.navigate() },
                            modifier = Modifier
                                .height(52.dp)
                                .widthIn(min = 200.dp),
                            shape = RoundedCornerShape(28.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = amber600,
                            ),
                        ) {
                            // The label sits inside a button at least 200 dp wide and 52 dp tall,
                            // so the text and emoji stay centered within that minimum size.
                            Text(
                                "Let's Learn! 🏮",
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }
}
