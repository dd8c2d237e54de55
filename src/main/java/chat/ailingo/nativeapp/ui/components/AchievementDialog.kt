/*
 * Loads a lesson image by number from the API and shows it in full-screen Compose dialogs, and can
 * save a captioned copy to the device gallery. FullScreenAchievement fetches the bitmap on the IO
 * dispatcher. Once the bitmap arrives it plays a fixed sequence: spin and scale in, set revealed,
 * pulse the glow, then bring in the caption. The revealed flag gates the save button and the
 * caption. saveBitmapToGallery draws a caption bar onto a copy of the image and writes it through
 * MediaStore. SpinningRevealDialog fetches from the same endpoint, spins and pulses the image, and
 * closes itself after four seconds.
 */
package chat.ailingo.nativeapp.ui.components

import chat.ailingo.nativeapp.data.api.ApiClient
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

@Composable
fun FullScreenAchievement(lessonNumber: Int, lessonTitle: String = "", showUnlockText: Boolean = true, onDismiss: () -> Unit) {
    // Trimming a trailing slash keeps the joined URL from having "//"; a base of "…/" plus lesson
    // 7 becomes "…/api/v1/lessons/image/7".
    val baseUrl = ApiClient.baseUrl.trimEnd('/')
    val imageUrl = "$baseUrl/api/v1/lessons/image/$lessonNumber"
    // These states survive recomposition. The bitmap stays null while loading, failedState marks a
    // failed load, and revealed turns true only after the spin-in ends.
    val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
    val failedState = remember { mutableStateOf(false) }
    val revealed = remember { mutableStateOf(false) }
    val ctx = LocalContext.current

    // Keyed on imageUrl, so a new lessonNumber restarts the fetch. decodeStream returns null for
    // undecodable bytes, and that case is treated as a failure just like a thrown exception.
    LaunchedEffect(imageUrl) {
        withContext(Dispatchers.IO) {
            try {
                val loaded = URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                if (loaded != null) bitmapState.value = loaded else failedState.value = true
            } catch (e: Exception) {
                failedState.value = true
            }
        }
    }

    // The start values are scale 0, rotation 720 degrees (two full turns), glow and text hidden,
    // and the caption 60 px below its final spot.
    val targetScale = remember { Animatable(0f) }
    val targetRotation = remember { Animatable(720f) }
    val glowAlpha = remember { Animatable(0f) }
    val textAlpha = remember { Animatable(0f) }
    val textOffset = remember { Animatable(60f) }
    val scope = rememberCoroutineScope()
    // Keyed on the bitmap, so the sequence starts when the bitmap changes from null to loaded.
    // Scale and rotation are launched as separate jobs so they run at the same time, and both are
    // joined before revealed is set.
    LaunchedEffect(bitmapState.value) {
        if (bitmapState.value != null) {
            val scaleJob = scope.launch { targetScale.animateTo(1f, tween(1600, easing = EaseOutBack)) }
            val rotationJob = scope.launch { targetRotation.animateTo(0f, tween(1600, easing = EaseOutBack)) }
            scaleJob.join()
            rotationJob.join()
            revealed.value = true
            // Glow pulses a few times before the caption slides in
            delay(300)
            glowAlpha.animateTo(0.6f, tween(400))
            delay(200)
            glowAlpha.animateTo(0.15f, tween(600))
            delay(200)
            glowAlpha.animateTo(1f, tween(300))
            delay(150)
            glowAlpha.animateTo(0f, tween(500))
            delay(300)
            // The fade and the slide run one after the other. The caption fades in at its 60 px
            // offset, then slides up. Counting the 1600 ms spin and about 2950 ms of glow pulses,
            // the caption starts about 4.5 s after load.
            textAlpha.animateTo(1f, tween(500))
            textOffset.animateTo(0f, tween(500, easing = EaseOutBack))
        }
    }

    // usePlatformDefaultWidth = false lets the content fill the screen. A tap anywhere on the
    // black backdrop also dismisses the dialog.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black).clickable { onDismiss() }, contentAlignment = Alignment.Center) {
            if (bitmapState.value != null) {
                // Rotation and scale apply to this whole box, including the glow, the button and
                // the caption. Those last two only appear once revealed is set, when scale is 1
                // and rotation is 0.
                Box(modifier = Modifier.fillMaxSize().graphicsLayer { rotationZ = targetRotation.value; scaleX = targetScale.value; scaleY = targetScale.value }, contentAlignment = Alignment.Center) {
                    Image(bitmap = bitmapState.value!!.asImageBitmap(), contentDescription = "Lesson $lessonNumber", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                    // Glow overlay driven by the reveal sequence
                    Box(modifier = Modifier.matchParentSize().alpha(glowAlpha.value).graphicsLayer { scaleX = targetScale.value; scaleY = targetScale.value })
                    if (revealed.value) {
                        // The !! is backed by the enclosing null check on the bitmap. The original
                        // bitmap is passed in, and the caption is drawn onto a copy inside
                        // saveBitmapToGallery.
                        IconButton(onClick = { saveBitmapToGallery(ctx, bitmapState.value!!, lessonNumber) }, modifier = Modifier.align(Alignment.TopEnd).padding(16.dp)) { Icon(Icons.Default.Share, contentDescription = "Save", tint = Color.White) }
                    }
                    if (revealed.value && showUnlockText) {
                        // Modifier order matters here. The dimmed background comes before
                        // graphicsLayer, so the 0.55-alpha band shows as soon as the image is
                        // revealed. Only the text inside fades and slides with textAlpha and
                        // textOffset.
                        Column(modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(top = 140.dp).background(Color.Black.copy(alpha = 0.55f)).padding(16.dp).graphicsLayer { alpha = textAlpha.value; translationY = textOffset.value }, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                            Text("🎉 Image Unlocked! 🎉", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFFFFD700))
                            Spacer(Modifier.height(4.dp))
                            Text("View this and others in your profile", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
                            Spacer(Modifier.height(8.dp))
                            Text("AiLingo.Chat  Lesson $lessonNumber Complete", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            } else if (failedState.value) {
                Text("Image not available", color = Color.White.copy(alpha = 0.5f))
            } else {
                CircularProgressIndicator(color = Color.White)
            }
        }
    }
}

/**
 * Adds a caption bar to a copy of the bitmap and saves it as a JPEG under Pictures/AiLingo. Any
 * exception ends the save quietly with no message to the user.
 */
fun saveBitmapToGallery(ctx: Context, bitmap: Bitmap, lessonNumber: Int) {
    try {
        val caption = "AiLingo.Chat  Lesson $lessonNumber Complete"
        // Drawing goes onto a new ARGB_8888 bitmap because bitmaps from BitmapFactory are
        // immutable by default.
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(result)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        // The bar is 9% of the image height, but at least 64 px. A 1024 px image gives 92 px,
        // while a 500 px image gives 45, which is raised to 64.
        val barH = (bitmap.height * 0.09f).toInt().coerceAtLeast(64)
        // The literal is a Long in ARGB form, so toInt is needed. The 0x88 alpha makes the bar
        // semi-transparent black.
        val barPaint = android.graphics.Paint().apply { color = 0x88000000.toInt(); isAntiAlias = true }
        canvas.drawRect(0f, (bitmap.height - barH).toFloat(), bitmap.width.toFloat(), bitmap.height.toFloat(), barPaint)
        // The text size is width/18, clamped to 18–48. A width of 1024 gives 56.9, which is capped
        // at 48. A width of 270 gives 15, which is raised to 18.
        val textSize = (bitmap.width / 18f).coerceAtMost(48f).coerceAtLeast(18f)
        val textPaint = android.graphics.Paint().apply { color = android.graphics.Color.WHITE; isAntiAlias = true; textAlign = android.graphics.Paint.Align.CENTER; this.textSize = textSize; typeface = android.graphics.Typeface.DEFAULT_BOLD }
        // The y value is the text baseline. It sits at the bar's middle plus textSize/3 to roughly
        // center the glyphs; height 1024, bar 92 and size 48 give 1024 − 46 + 16 = 994.
        canvas.drawText(caption, bitmap.width / 2f, bitmap.height - barH / 2f + textSize / 3, textPaint)

        // The number is zero-padded to three digits, so lesson 7 gives "AiLingo-Lesson-007.jpg",
        // and numbers of 1000 or more appear unpadded.
        val filename = "AiLingo-Lesson-${lessonNumber.toString().padStart(3, '0')}.jpg"
        // IS_PENDING = 1 keeps the new entry hidden from other apps until the bytes are written.
        val values = ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, filename); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/AiLingo"); put(MediaStore.Images.Media.IS_PENDING, 1) }
        // insert can return null. In that case nothing is written and no toast appears.
        val uri = ctx.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        uri?.let {
            ctx.contentResolver.openOutputStream(it)?.use { os -> result.compress(Bitmap.CompressFormat.JPEG, 95, os) }
            // The values are cleared so the update changes only IS_PENDING, setting it to 0 to
            // publish the finished image.
            values.clear(); values.put(MediaStore.Images.Media.IS_PENDING, 0)
            ctx.contentResolver.update(it, values, null, null)
            android.widget.Toast.makeText(ctx, "Saved to gallery", android.widget.Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) { }
}

/**
 * Shows the fetched image spinning and pulsing on a dark backdrop, and closes by itself after a
 * fixed delay.
 */
@Composable
fun SpinningRevealDialog(imageNumber: Int, onDismiss: () -> Unit) {
    val baseUrl = ApiClient.baseUrl.trimEnd('/')
    val imageUrl = "$baseUrl/api/v1/lessons/image/$imageNumber"
    val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
    val failedState = remember { mutableStateOf(false) }
    // The load uses the same IO fetch and failure handling as FullScreenAchievement, keyed on the
    // URL.
    LaunchedEffect(imageUrl) {
        withContext(Dispatchers.IO) {
            try {
                val loaded = URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                if (loaded != null) bitmapState.value = loaded else failedState.value = true
            } catch (e: Exception) {
                failedState.value = true
            }
        }
    }
    // One transition drives both loops. The spin turns a full 360 degrees every 2000 ms at
    // constant speed and restarts. The pulse scales from 0.3 to 1 over 600 ms and then reverses.
    val infiniteTransition = rememberInfiniteTransition()
    val spinRotation = infiniteTransition.animateFloat(initialValue = 0f, targetValue = 360f, animationSpec = infiniteRepeatable(animation = tween(2000, easing = LinearEasing), repeatMode = RepeatMode.Restart))
    val pulse = infiniteTransition.animateFloat(initialValue = 0.3f, targetValue = 1f, animationSpec = infiniteRepeatable(animation = tween(600, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse))

    // Keyed on Unit, so the timer starts once on first composition. The dialog closes after 4000
    // ms whether the image has loaded, failed or is still loading.
    LaunchedEffect(Unit) { delay(4000); onDismiss() }
    // decorFitsSystemWindows = false lets the dark backdrop extend behind the system bars.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D1A)), contentAlignment = Alignment.Center) {
            if (bitmapState.value != null) {
                // graphicsLayer rotates and scales around the center of this box, which wraps the
                // 240 dp image.
                Box(modifier = Modifier.graphicsLayer { rotationZ = spinRotation.value; scaleX = pulse.value; scaleY = pulse.value }, contentAlignment = Alignment.TopStart) {
                    Image(bitmap = bitmapState.value!!.asImageBitmap(), contentDescription = "Next", modifier = Modifier.size(240.dp).clip(RoundedCornerShape(16.dp)), contentScale = ContentScale.Crop)
                }
                // The text is aligned to the bottom of the full-screen outer box, so it stays
                // still while the image spins.
                Text("Image Unlocked!", modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 64.dp), color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            } else if (failedState.value) {
                Text("", fontSize = 64.sp)
                Text("Next Lesson Unlocked!", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            } else {
                // The spinner shows until the load finishes or the four-second timer closes the
                // dialog.
                CircularProgressIndicator(color = Color.White)
            }
        }
    }
}
