/*
 * Takes a new user from the welcome screen through login and every onboarding page to the
 * dashboard, then checks what their record holds. The user is created straight in the backend
 * store with a verified email and all guides seen. next runs a second of test-clock time and then
 * taps Next. Each page's choice is tapped before moving on, and the name page needs a generated
 * name picked. Arrival is seen from the Daily Quests text, and the record must then hold the
 * level, the goal and a Chinese name.
 */
package chat.ailingo.nativeapp.onboarding

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 5: a new user's onboarding (tones, level, goal, Chinese name) ends on the dashboard. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class OnboardingTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Lets the pager settle on its page first (a tap mid-scroll would step from the page being left). */
    private fun next() {
        // mainClock is the compose test clock; a second of it lets the pager's scroll end before
        // the tap.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("Next").performClick()
    }

    @Test
    fun onboardingEndsOnDashboard() {
        // nanoTime keeps the email different on each run.
        val u = backend.store.createUser("otto-${System.nanoTime()}@example.test", "secret123", "Otto")
            .apply { emailVerified = true; introsSeen += FEATURE_GUIDES.keys }
        compose.waitForText("Let's Learn!")
        // The button is matched by substring, so its text can hold more than these words.
        compose.onNodeWithText("Let's Learn!", substring = true).performClick()
        compose.waitForText("Log in to continue learning")
        // Matching the label together with a set-text action finds the field rather than a plain
        // Email text.
        compose.onNode(hasText("Email") and hasSetTextAction()).performTextInput(u.email)
        compose.onNode(hasText("Password") and hasSetTextAction()).performTextInput("secret123")
        compose.onNodeWithText("Log in").performClick()
        compose.waitForText("Welcome to AILingo.chat")
        // Two pages come before the tones page.
        next(); next()
        compose.waitForText("Mandarin has 4 tones")
        compose.onNodeWithText("mā · mother 👩").performClick()
        next(); compose.waitForText("What's your level?")
        compose.onNodeWithText("🌿 Intermediate: I know the basics").performClick()
        next(); compose.waitForText("What's your goal?")
        compose.onNodeWithText("✈️ Travel").performClick()
        next(); compose.onNodeWithText("Generate my Chinese name").performClick()
        compose.waitForText("Pick")
        // Plays the first suggested name, then picks it.
        compose.onAllNodesWithText("🔊").onFirst().performClick()
        compose.onAllNodesWithText("Pick").onFirst().performClick()
        compose.waitForText("✓ Picked")
        // A tap while the pager still settles after the name list grew can be lost: tap Next until the last page shows.
        repeat(3) {
            // Each of the three tries first lets a second pass and taps Next only while Start
            // learning is absent, so no extra tap is made once the last page shows.
            compose.mainClock.advanceTimeBy(1_000)
            if (compose.onAllNodesWithText("Start learning").fetchSemanticsNodes().isEmpty()) {
                compose.onNodeWithText("Next").performClick()
            }
        }
        compose.waitForText("Start learning")
        compose.onNodeWithText("Start learning").performClick()
        compose.waitForText("Daily Quests")
        assertTrue(u.onboardingDone)
        // onboarding is read as a Gson JSON object, and the picked options are stored as the
        // lowercase values intermediate and travel.
        assertEquals("intermediate", u.onboarding.get("proficiency").asString)
        assertEquals("travel", u.onboarding.get("goal").asString)
        assertTrue(u.chineseName != null)
    }
}
