package chat.ailingo.nativeapp.speaking

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.util.concurrent.TimeUnit

/** Job 13: a numbers drill of two items, answered through the recogniser (one right and skipped at once, one wrong, retried and skipped while listening), is submitted once. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SpeakTestTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private var lastRecogniser: SpeechRecognizer? = null

    /** Waits for a new recogniser to start listening and returns it. */
    private fun listening(): SpeechRecognizer {
        compose.waitUntil(15_000) {
            ShadowLooper.idleMainLooper() // the prompt's player reports its end on the main thread
            ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.takeIf { it !== lastRecogniser }
                ?.let { shadowOf(it).lastRecognizerIntent } != null
        }
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer().also { lastRecogniser = it }
    }

    private fun SpeechRecognizer.hears(text: String) = shadowOf(this).triggerOnResults(Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    })

    /** Waits for a new recogniser to start listening, then has it hear [text]. */
    private fun hear(text: String) = listening().hears(text)

    /** Lets two seconds of the main thread's time pass. */
    private fun wait2s() = repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); compose.waitForIdle() }

    @Test
    fun drillsTwoNumbersAndSubmits() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val u = compose.logInNewUser("Sun") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Speak Test")
        compose.waitForText("🔢 Numbers")
        compose.onNode(hasText("From")).performTextReplacement("11")
        compose.onNode(hasText("To")).performTextReplacement("12")
        compose.onNode(isToggleable()).performClick() // fast mode off: a wrong answer waits for the user
        compose.onNodeWithText("Start").performClick()

        compose.waitForText("1 / 2")
        val first = if (compose.screenTexts().contains("11")) 11 else 12
        val second = 23 - first
        hear("$first") // recognisers often give digits
        compose.waitForText("✅ Correct")
        compose.onNodeWithText("⏭ Skip").performClick() // before the 1.5 s advance: it moves on once
        compose.waitForText("2 / 2")
        wait2s()
        assertTrue(compose.screenTexts().contains("2 / 2"))
        hear("十三")
        compose.waitForText("❌ Not quite")
        compose.onNodeWithText("🔄 Retry").performClick()
        val stale = listening()
        compose.onNodeWithText("⏭ Skip").performClick() // while listening: what it hears later counts for nothing
        compose.waitForText("1 / 2  (50%)")
        stale.hears("$second")
        wait2s()
        Thread.sleep(1_000) // a second submit, sent on the IO threads, would have reached the stand-in by now

        val han = mapOf(11 to "十一", 12 to "十二")
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), texts.contains("1 / 2  (50%)"))
        assertEquals(listOf("✅", han[first], "$first"), texts.subList(texts.indexOf(han[first]) - 1, texts.indexOf(han[first]) + 2))
        assertEquals(listOf("❌", han[second]), texts.subList(texts.indexOf(han[second]) - 1, texts.indexOf(han[second]) + 1))
        assertEquals(1, u.usage["speak_tests"])
    }
}
