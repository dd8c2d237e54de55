/*
 * Checks the HSK word list for a paid and a free user, both with every guide marked seen. The paid
 * test adds the first listed word, waits until exactly one row shows it as in flashcards, checks
 * the one saved card, then switches to the HSK 3.0 list and scrolls to a word there. The free test
 * sees the upgrade banner over the list, finds that an add tap saves nothing, and follows the
 * banner's link to the plans screen.
 */
package chat.ailingo.nativeapp.hsk

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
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
import org.robolectric.annotation.Config

/** Job 18: the HSK word lists of both versions, adding a word to flashcards, and the plan gate. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class HskExamTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun listsLevelAndAddsWordToFlashcards() {
        // A yearly plan lifts the gate.
        val u = compose.logInNewUser("Hana") { plan = "yearly"; introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("HSK Exam")
        compose.waitForText("to love")
        compose.onAllNodesWithContentDescription("Add to flashcards").onFirst().performClick()
        // The icon's description changes from Add to In flashcards once saved; this polls until
        // exactly one row has it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("In flashcards")).fetchSemanticsNodes().size == 1 }
        val card = u.cards.single()
        // single throws unless exactly one card was saved; the first row's word is expected to be
        // 爱 under category HSK 1.
        assertEquals("爱" to "HSK 1", card.chinese to card.category)
        compose.onNodeWithText("HSK 3.0").performClick() // HSK 3.0 moved 穿 (to wear) from level 2 to level 1
        compose.waitForText("to love")
        // performScrollToNode fails if no item in the scrollable list has this text, so the scroll
        // itself checks that the word is listed after the switch.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("to wear"))
    }

    @Test
    fun freePlanIsGatedAndLedToPlans() {
        val u = compose.logInNewUser("Finn") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("HSK Exam")
        compose.waitForText("Upgrade to unlock HSK Exam")
        compose.waitForText("to love")
        compose.onAllNodesWithContentDescription("Add to flashcards").onFirst().performClick()
        compose.waitForIdle()
        // On the free plan the add tap must save no card.
        assertTrue(u.cards.isEmpty())
        compose.onNodeWithText("Upgrade →").performClick()
        // Current Plan shows that the link led to the plans screen.
        compose.waitForText("Current Plan")
    }
}
