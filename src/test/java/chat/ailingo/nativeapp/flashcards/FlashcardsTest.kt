/*
 * Drives the flashcards screen through the real activity against a test backend. Each test logs in
 * a fresh user seeded with up to three cards, opens the screen from the drawer, acts through the
 * UI and then checks both the texts shown and the user's card records. Progress is read from the
 * "n/m" position label, and each stat value is read by its place just before its label in the
 * screen's text list. The tests cover rating only after reveal, swiping one card each way with
 * wrap-around, the quiz keeping its result, and generating cards by topic.
 */
package chat.ailingo.nativeapp.flashcards

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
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
import stubs.backend.Card
import stubs.backend.User
import java.time.Instant

/** Job 10: flashcards stats, flip review with ratings, quiz mode, add cards by topic; and the flip/quiz rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class FlashcardsTest {
    /**
     * JUnit 4 makes a new instance of the class for each test method, so this runs once per test.
     */
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Character, pinyin and English for each seed card; openFlashcards takes the first n, and the
     * quiz test matches screen texts against the first and third fields.
     */
    private val words = listOf(Triple("水", "shuǐ", "water"), Triple("火", "huǒ", "fire"), Triple("山", "shān", "mountain"))

    /**
     * Marks every feature guide as seen so no guide covers the screen, and seeds the first [cards]
     * words with category general and the current time. The returned user is what the tests read
     * afterwards, e.g. its cards' reps and category.
     */
    private fun openFlashcards(cards: Int): User {
        val u = compose.logInNewUser("Fay") {
            introsSeen += FEATURE_GUIDES.keys
            words.take(cards).forEach { (cn, py, en) -> this.cards += Card(backend.store.nextId("f"), cn, py, en, "general", Instant.now()) }
        }
        compose.openFromDrawer("Flashcards")
        return u
    }

    /** The bottom bar's item [label] (the closed drawer holds one too, off screen to the left). */
    private fun barItem(label: String) = compose.onAllNodesWithText(label).let { all ->
        all[all.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= 0 }]
    }

    /** The value shown above a stat card's label. */
    private fun stat(label: String) = compose.screenTexts().let { it[it.indexOf(label) - 1] }

    /**
     * Three new cards are all due: the stats start at 3 total, None yet reviewed and 3 due, and
     * one Good rating should leave 1 reviewed and 2 due.
     */
    @Test
    fun reviewsCardWithRatingAndStatsChange() {
        val u = openFlashcards(3)
        compose.waitForText("1/3")
        assertEquals("3", stat("Total")); assertEquals("None yet", stat("Reviewed")); assertEquals("3", stat("Due"))
        compose.onNodeWithText("Reveal").performClick()
        compose.onNodeWithText("🙂 Good").performClick()
        compose.waitForText("2/3")
        // The Reviewed stat is polled for up to 10 seconds rather than asserted once the position
        // label has moved.
        compose.waitUntil(10_000) { stat("Reviewed") == "1" }
        assertEquals("2", stat("Due"))
        // Exactly one card record shows a repetition: the one just rated.
        assertEquals(1, u.cards.count { it.reps > 0 })
    }

    @Test
    fun ratingNeedsRevealAndSwipeMovesOneCardEachWay() {
        val u = openFlashcards(3)
        compose.waitForText("1/3")
        // A rating tapped before Reveal must do nothing: the label stays 1/3 and no card gains
        // reps.
        compose.onNodeWithText("😎 Easy").performClick()
        compose.waitForIdle()
        assertTrue(compose.screenTexts().contains("1/3"))
        assertEquals(0, u.cards.count { it.reps > 0 })

        // The card is the clickable node showing any one of the seed characters, so the same
        // matcher still finds it after a swipe changes the character.
        val card = compose.onNode(hasClickAction() and words.map { hasText(it.first) }.reduce { a, b -> a or b })
        card.performTouchInput { swipeLeft() }
        compose.waitForText("2/3")
        card.performTouchInput { swipeRight() }
        compose.waitForText("1/3")
        // A right swipe on the first card wraps to the last, 1/3 to 3/3.
        card.performTouchInput { swipeRight() }
        compose.waitForText("3/3")
    }

    @Test
    fun quizScoresAnswersAndKeepsTheLastResult() {
        val u = openFlashcards(2)
        compose.waitForText("1/2")
        compose.onNodeWithText("Quiz").performClick()
        // The quiz counter is written with spaces, "1 / 2", unlike the flip view's "1/2".
        compose.waitForText("1 / 2")
        // Finds the seed word whose character is among the given texts and returns its English;
        // first throws if none is shown.
        fun english(texts: List<String>) = words.first { it.first in texts }.third
        compose.onNodeWithText(english(compose.screenTexts())).performClick()
        compose.waitForText("✅ Correct!")
        compose.waitForText("2 / 2")
        val right = english(compose.screenTexts())
        // With two cards seeded, the wrong answer is the other word's English.
        val wrong = words.take(2).first { it.third != right }.third
        compose.onNodeWithText(wrong).performClick()
        // One right answer out of two gives 1/2 correct.
        compose.waitForText("1/2 correct")
        // A tap on the answer after the result is shown, followed by 3 seconds of test-clock time,
        // must leave the wrong-answer line, the score and 2 / 2 in place.
        compose.onNodeWithText(right).performClick()
        compose.mainClock.advanceTimeBy(3_000)
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), texts.contains("❌ Answer: $right") && texts.contains("1/2 correct") && texts.contains("2 / 2"))
        // Taking the quiz adds or removes no card.
        assertEquals(2, u.cards.size)
    }

    @Test
    fun addsCardsByTopic() {
        val u = openFlashcards(0)
        compose.waitForText("No flashcards yet!")
        compose.onNodeWithText("Add").performClick()
        barItem("Learn").performClick() // the bottom bar keeps a slot's state: away and back, Add is still open
        compose.waitForIdle()
        barItem("Flashcards").performClick()
        // The topic field is found by its Topic text.
        compose.onNode(hasText("Topic")).performTextInput("food")
        compose.onNodeWithText("✨ Generate 3 Cards").performClick()
        compose.waitForText("Generated 3 cards for 'food'!")
        // All three generated cards carry the typed topic as their category.
        assertEquals(listOf("food", "food", "food"), u.cards.map { it.category })
        compose.onNodeWithText("Flip").performClick()
        // Back on Flip, Total is polled until it reads 3.
        compose.waitUntil(10_000) { stat("Total") == "3" }
    }
}
