/*
 * Opens a Chinese word from the HSK Exam list and checks the character sheet built for it. Before
 * login the user gets the yearly plan and has every feature guide marked seen.
 */
package chat.ailingo.nativeapp.components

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

/** Job 26: tapping a Chinese word opens the character sheet with the data from characters.db. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class CharacterSheetTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun tappingACharacterShowsItsBreakdown() {
        compose.logInNewUser("Tao") { plan = "yearly"; introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("HSK Exam")
        compose.waitForText("to love")
        // 大 may be off screen in the list, so the single node that scrolls by index is scrolled
        // until a node with that text is composed, and only then tapped.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("大"))
        compose.onNodeWithText("大").performClick()
        // The word list says "big"; the sheet reads characters.db: meaning, radical, stroke count, components 一 (yī) and 人 (rén).
        compose.waitForText("big; large")
        val texts = compose.screenTexts()
        println("Sheet shows: $texts")
        assertTrue(texts.containsAll(listOf("Radical", "Strokes", "3", "人", "rén", "一", "yī")))
        // The count is the text right after the "Components" label in tree order; 2 matches the
        // two components checked above.
        assertEquals("2", texts[texts.indexOf("Components") + 1])
    }
}
