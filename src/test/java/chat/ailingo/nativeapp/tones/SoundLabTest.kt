/*
 * Tests the Sound Lab's tone drill with Robolectric's fake speech recogniser. The user says the
 * four tones of ma, and the test checks the per-tone and overall scores on screen and the attempt
 * stored as the user's tone progress. It also checks that a pair score seeded on the user shows on
 * the Sounds tab.
 */
package chat.ailingo.nativeapp.tones

import android.Manifest
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.screenTexts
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
import org.robolectric.shadows.ShadowSpeechRecognizer
import stubs.backend.ToneStat

/** Job 24: the four tones of "ma", heard by the on-device recogniser, are scored and kept as progress; saved pair scores show. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SoundLabTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun scoresFourTonesOnDevice() {
        val app = RuntimeEnvironment.getApplication()
        // Grants microphone access up front so that recording can start without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The device has a speech recognition service.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "host.speech"; name = "host.speech.Recogniser" } })
        // The pair score is seeded under the pinyin zhù jiào with one attempt at best 100. The
        // Sounds tab later shows it as zh / j 100%.
        val u = compose.logInNewUser("Lan") { introsSeen += FEATURE_GUIDES.keys; pairScores["zhù jiào"] = ToneStat().apply { attempts = 1; best = 100 } }
        compose.openFromDrawer("Sound Lab")
        compose.waitForText("🎤 Record")
        assertTrue(compose.screenTexts().containsAll(listOf("妈", "麻", "马", "骂")))

        compose.onNodeWithText("🎤 Record").performClick()
        // Waits until a recogniser exists and has been given an intent, that is, until it has
        // started listening.
        compose.waitUntil(15_000) { ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.let { shadowOf(it).lastRecognizerIntent } != null }
        // One result holds all four characters in tone order, mā má mǎ mà, so each tone is heard
        // as the one asked for.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("妈麻马骂"))
        })

        compose.waitForText("100% ✅ Passed")
        assertTrue(compose.screenTexts().contains("Tone 3: heard 3 · 100% · Correct"))
        // One attempt at 100% shows as the progress line and as the stored ma entry's attempts.
        compose.waitForText("Progress: 100% over 1 attempts")
        // getValue throws if no ma entry was stored.
        assertEquals(1, u.toneScores.getValue("ma").attempts)

        compose.onNodeWithText("Sounds").performClick()
        compose.waitForText("zh / j 100%") // a pair's saved score, kept under the pair's pinyin
    }
}
