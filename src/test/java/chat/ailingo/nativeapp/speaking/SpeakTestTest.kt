package chat.ailingo.nativeapp.speaking

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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

/** Job 13: a numbers drill of two items, answered through the recogniser (one right, one wrong then skipped), is submitted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SpeakTestTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private var lastRecogniser: SpeechRecognizer? = null

    /** Waits for a new recogniser to start listening, then has it hear [text]. */
    private fun hear(text: String) {
        compose.waitUntil(15_000) {
            ShadowLooper.idleMainLooper() // the prompt's player reports its end on the main thread
            ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.takeIf { it !== lastRecogniser }
                ?.let { shadowOf(it).lastRecognizerIntent } != null
        }
        lastRecogniser = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        shadowOf(lastRecogniser).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
        })
    }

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
        compose.waitUntil(15_000) { // the result stays 1.5 s, then the next item comes
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            compose.onAllNodesWithText("2 / 2").fetchSemanticsNodes().isNotEmpty()
        }
        hear("十三")
        compose.waitForText("❌ Not quite")
        compose.onNodeWithText("⏭ Skip").performClick()

        compose.waitForText("1 / 2  (50%)")
        val han = mapOf(11 to "十一", 12 to "十二")
        val texts = compose.screenTexts()
        assertEquals(listOf("✅", han[first], "$first"), texts.subList(texts.indexOf(han[first]) - 1, texts.indexOf(han[first]) + 2))
        assertEquals(listOf("❌", han[second], "十三"), texts.subList(texts.indexOf(han[second]) - 1, texts.indexOf(han[second]) + 2))
        assertEquals(1, u.usage["speak_tests"])
    }
}
