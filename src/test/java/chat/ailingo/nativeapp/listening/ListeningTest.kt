/*
 * Runs the listening screen's two exercise types for a user with every guide marked seen.
 * openListening makes Robolectric's media player record each source it is given and report a 600
 * ms length with no preparation delay, so a play tap can be checked without real audio. The
 * comprehension test generates a passage, plays it, picks two answers and expects 50% with
 * feedback and the passage text. The dictation test plays a sentence, types it and expects a full
 * score.
 */
package chat.ailingo.nativeapp.listening

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Job 17: generate an exercise, answer it, check it and see the result. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ListeningTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Filled by the media info provider; the tests only check that it is not empty.
     */
    private val heard = mutableListOf<DataSource>()

    private fun openListening() {
        // The provider is global to ShadowMediaPlayer, so each test sets it again before anything
        // plays.
        ShadowMediaPlayer.setMediaInfoProvider { heard += it; ShadowMediaPlayer.MediaInfo(600, 0) }
        compose.logInNewUser("Lin") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Listening")
        compose.waitForText("Train your ear")
    }

    @Test
    fun comprehensionPlaysPassageAndScoresAnswers() {
        openListening()
        compose.onNodeWithText("Generate").performClick()
        compose.waitForText("Weekend Plans")
        compose.onNodeWithText("Play passage").performClick()
        // On each poll, work queued on the main looper is run before checking that a source
        // reached the player.
        compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(); heard.isNotEmpty() }
        // performScrollTo comes first, since the answers and the submit button can lie below the
        // visible area.
        compose.onNodeWithText("星期六").performScrollTo().performClick()
        compose.onNodeWithText("老师").performScrollTo().performClick()
        compose.onNodeWithText("Submit Answers").performScrollTo().performClick()
        // The test expects this pair of picks to score 50% and show Keep practicing! along with
        // the passage.
        compose.waitForText("50%")
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), texts.contains("Keep practicing!") && texts.contains("我和妈妈去饭店吃饭。"))
    }

    @Test
    fun dictationScoresTheSentenceShown() {
        openListening()
        compose.onNodeWithText("Dictation").performClick()
        compose.onNodeWithText("Generate").performClick()
        compose.waitForText("Sentence 1")
        compose.onNodeWithText("Play").performClick()
        compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(); heard.isNotEmpty() }
        // onNode needs exactly one match, so the answer box must be the only editable field on
        // screen.
        compose.onNode(hasSetTextAction()).performTextInput("我很好。")
        compose.onNodeWithText("Check Answer").performScrollTo().performClick()
        compose.waitForText("✓ Correct!")
        // Typing the sentence exactly gives 100% and Excellent!.
        assertTrue(compose.screenTexts().toString(), compose.screenTexts().containsAll(listOf("100%", "Excellent!")))
    }
}
