/*
 * Replaces MediaRecorder with MicShadow, which serves levels from the Mic queue and writes a
 * 256-byte file on stop. This lets the app's silence detection be driven one reading at a time.
 * The test grants the microphone permission, queues quiet and loud levels, and advances the main
 * looper in 200 ms steps. It then checks both the number of readings and that the store holds the
 * recording.
 */
package chat.ailingo.nativeapp.components

import android.Manifest
import android.media.MediaRecorder
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File
import java.util.concurrent.TimeUnit

/** The microphone as the host gives it: levels read through getMaxAmplitude, and a file once stopped. */
@Implements(MediaRecorder::class)
class MicShadow : ShadowMediaRecorder() {
    /**
     * Each call counts one read and takes the next queued level; once the queue is empty it
     * returns QUIET every time, which is what lets the recording end.
     */
    @Implementation
    protected fun getMaxAmplitude(): Int { Mic.reads++; return Mic.levels.removeFirstOrNull() ?: Mic.QUIET }

    /**
     * After the parent's stop, fills the output file if a path was set, so the app finds a
     * non-empty file.
     */
    @Implementation
    override fun stop() { super.stop(); outputPath?.let { File(it).writeBytes(ByteArray(256) { i -> i.toByte() }) } }
}

/**
 * Shared by the shadow and the test: reset reads and fill levels before the tap that starts
 * recording, since reads counts every call made after that.
 */
object Mic {
    const val QUIET = 100
    val levels = ArrayDeque<Int>()
    var reads = 0
}

/** RecordingManager stops on silence after speech: the admin's voice-profile recording is saved. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi", shadows = [MicShadow::class])
class RecordingSilenceTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun recordingStopsOnSilenceAndIsSaved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.logInNewUser("Vera") { isAdmin = true; plan = "admin"; introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Admin")
        compose.waitForText("First tone")
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("mā"))
        // Four quiet readings calibrate, three loud ones are speech, then the room is quiet again.
        Mic.reads = 0
        Mic.levels.addAll(listOf(Mic.QUIET, Mic.QUIET, Mic.QUIET, Mic.QUIET, 12000, 12000, 12000))
        compose.onNodeWithText("mā").performClick()
        // 30 steps of 200 ms give 6 s of looper time, well beyond the 16 readings (3.2 s) that the
        // check below expects.
        repeat(30) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) }
        compose.waitForText("Saved mā")
        // One reading per 200 ms: it stopped once 1.5 s of silence followed the speech (8 quiet readings).
        assertEquals(16, Mic.reads)
        assertTrue(backend.store.recordings.any { it.get("syllable").asString == "mā" })
    }
}
