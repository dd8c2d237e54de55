/*
 * Seeds XP events into a new user before login and checks the dashboard against them. The first
 * test expects 10 + 50 = 60 total XP and a finished lesson quest, with the flashcard quest still
 * at 0/10. The second test adds ten flashcard events and three conversation events, then waits for
 * the banner and for a quest_bonus event in the store.
 */
package chat.ailingo.nativeapp.dashboard

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.XpEvent
import stubs.backend.now

/** Job 7: the dashboard shows the user's XP and today's quests from the stand-in, and the quest bonus. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class DashboardTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsXpAndQuests() {
        compose.logInNewUser("Dana") {
            xp += XpEvent("d1", "daily_login", 10, now())
            xp += XpEvent("d2", "lesson", 50, now())
        }
        compose.waitForText("Daily Quests")
        val texts = compose.screenTexts()
        println("Dashboard shows: $texts")
        // The flashcard line is matched exactly as the screen gives it, including its two leading
        // spaces.
        assertTrue(texts.containsAll(listOf("Total XP", "60", "✅ Finish a lesson", "Review 10 flashcards", "  0/10 · +20 XP")))
    }

    @Test
    fun allQuestsDoneAwardsTheBonus() {
        val user = compose.logInNewUser("Quinn") {
            xp += XpEvent("q1", "daily_login", 10, now())
            xp += XpEvent("q2", "lesson", 50, now())
            repeat(10) { xp += XpEvent("qf$it", "flashcard", 5, now()) }
            repeat(3) { xp += XpEvent("qc$it", "conversation", 10, now()) }
        }
        compose.waitForText("bonus XP awarded")
        // Reads user.xp while holding the store's monitor, so this check does not read the list at
        // the same moment the backend adds the bonus.
        compose.waitUntil(15_000) { synchronized(backend.store) { user.xp.any { it.action == "quest_bonus" } } }
    }
}
