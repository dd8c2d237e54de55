/*
 * Checks the pinyin chart and the tone quiz, with Robolectric's media player recording every
 * source it is asked to play. audio builds the URI the app is expected to play for a syllable and
 * tone number, so a recorded source can be compared with it. The chart test taps the initial m and
 * then one of its toned syllables. The quiz test works out which syllable and tone was played by
 * trying each grid syllable in tones 1 to 4 against the last source, then answers with that tone.
 */
package chat.ailingo.nativeapp.pinyin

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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Job 11: the chart shows an initial's syllables in four tones and plays the one tapped; the tone quiz scores an answer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class PinyinTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** What the speaker was given to play, in order. */
    private val heard = mutableListOf<DataSource>()

    /**
     * For example, ma and 3 give the base URL followed by api/v1/pinyin/audio/ma3.
     */
    private fun audio(syllable: String, tone: Int) = DataSource.toDataSource("${backend.baseUrl}api/v1/pinyin/audio/$syllable$tone")

    private fun openPinyin(tab: String) {
        // A 600 ms length with no preparation delay, and each source is recorded as it is handed
        // over.
        ShadowMediaPlayer.setMediaInfoProvider { heard += it; ShadowMediaPlayer.MediaInfo(600, 0) }
        compose.logInNewUser("Pia") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Pinyin")
        compose.waitForText("Master the sounds of Mandarin")
        compose.onNodeWithText(tab).performClick()
    }

    @Test
    fun chartShowsTonedSyllablesOfAnInitialAndPlaysOne() {
        openPinyin("Chart")
        compose.waitForText("Tap an initial above")
        // Tapping the initial m lists its syllables in the four tones.
        compose.onNodeWithText("m").performClick()
        compose.waitForText("m syllables:")
        assertTrue(compose.screenTexts().containsAll(listOf("mā", "má", "mǎ", "mà")))
        compose.onNodeWithText("mǎ").performClick()
        compose.waitForIdle()
        // The last source played must equal the URI of the third-tone ma clip.
        assertEquals(audio("ma", 3), heard.last())
    }

    @Test
    fun toneQuizScoresTheToneHeard() {
        openPinyin("Quiz")
        compose.onNodeWithText("Which tone?").performClick()
        compose.waitForText("▶ Start")
        compose.onNodeWithText("▶ Start").performClick()
        // Waiting for a tone button means the question is shown, and a clip is expected to have
        // played.
        compose.waitForText("tone 4")
        // grid_rows in the backend content maps each row to an array of syllables; empty entries
        // are skipped below.
        val rows = backend.data.content.getAsJsonObject("pinyin").getAsJsonObject("grid_rows")
        // Every syllable is paired with tones 1 to 4 until one URI equals the last heard; first
        // throws if none matches.
        val (syl, tone) = rows.entrySet().flatMap { r -> r.value.asJsonArray.map { it.asString } }.filter { it.isNotEmpty() }
            .flatMap { s -> (1..4).map { s to it } }.first { (s, t) -> audio(s, t) == heard.last() }
        compose.onNodeWithText("tone $tone").performClick()
        // Answering with the tone heard scores 1/1, and the feedback starts with the syllable.
        compose.waitForText("🎯 1/1")
        assertTrue(compose.screenTexts().any { it.startsWith("✅ $syl is ") })
    }
}
