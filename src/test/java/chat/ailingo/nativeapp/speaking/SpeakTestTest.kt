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

/** Job 13: a numbers drill of four items through the recogniser (right; right and skipped at once; skipped while listening; wrong then skipped) is submitted once. */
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
    fun drillsFourNumbersAndSubmits() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val u = compose.logInNewUser("Sun") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Speak Test")
        compose.waitForText("🔢 Numbers")
        compose.onNode(hasText("From")).performTextReplacement("11")
        compose.onNode(hasText("To")).performTextReplacement("14")
        compose.onNode(isToggleable()).performClick() // fast mode off: a wrong answer waits for the user
        compose.onNodeWithText("Start").performClick()
        fun shown() = (11..14).first { "$it" in compose.screenTexts() }

        compose.waitForText("1 / 4")
        val first = shown()
        hear("$first") // recognisers often give digits
        compose.waitForText("✅ Correct")
        compose.waitUntil(15_000) { // the result stays 1.5 s, then the next item comes
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            compose.screenTexts().contains("2 / 4")
        }
        val second = shown()
        hear("$second")
        compose.waitForText("✅ Correct")
        compose.onNodeWithText("⏭ Skip").performClick() // before the 1.5 s advance: it moves on once
        compose.waitForText("3 / 4")
        wait2s()
        assertTrue(compose.screenTexts().contains("3 / 4"))
        val third = shown()
        val stale = listening()
        compose.onNodeWithText("⏭ Skip").performClick() // while listening: what it hears later counts for nothing
        compose.waitForText("4 / 4")
        stale.hears("$third")
        wait2s()
        assertTrue(compose.screenTexts().contains("4 / 4"))
        val fourth = shown()
        hear("二十")
        compose.waitForText("❌ Not quite")
        compose.onNodeWithText("⏭ Skip").performClick()

        compose.waitForText("2 / 4  (50%)")
        val han = mapOf(11 to "十一", 12 to "十二", 13 to "十三", 14 to "十四")
        val texts = compose.screenTexts()
        fun row(n: Int, size: Int) = texts.subList(texts.indexOf(han[n]) - 1, texts.indexOf(han[n]) - 1 + size)
        assertEquals(listOf("✅", han[first], "$first"), row(first, 3))
        assertEquals(listOf("✅", han[second], "$second"), row(second, 3))
        assertEquals(listOf("❌", han[third]), row(third, 2))
        assertEquals(listOf("❌", han[fourth], "二十"), row(fourth, 3))
        assertEquals(1, u.usage["speak_tests"])
    }
}
