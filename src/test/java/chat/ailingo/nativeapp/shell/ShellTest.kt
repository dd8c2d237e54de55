/*
 * Tests the parts of MainActivity that surround the feature screens, each test with a new user and
 * backend. It covers drawer navigation and logout, down to an empty token and the activity
 * finishing on back. It also covers the bottom bar's Home button, the XP counter and achievement
 * overlay in the top bar, the Settings button, and a first-visit intro that is recorded as seen
 * before Help reopens the guide.
 */
package chat.ailingo.nativeapp.shell

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.XpEvent
import stubs.backend.now

/** Job 6: the app shell around the screens: drawer, top bar, first-visit intro, help, settings sheet, achievements. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ShellTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun drawerNavigatesAndLogsOut() {
        compose.logInNewUser("Sam") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Rankings")
        compose.waitForText("📅 Weekly")
        compose.onNode(hasText("☰")).performClick()
        compose.waitForText("Sam")
        compose.onNodeWithText("Log out").performScrollTo().performClick()
        compose.waitForText("Log in to continue learning")
        // getToken suspends, so runBlocking waits for it. After logout the token must be null or
        // empty.
        assertTrue(runBlocking { ServiceLocator.tokenManager.getToken() }.isNullOrEmpty())
        compose.activity.onBackPressedDispatcher.onBackPressed()
        // Back on the login screen must close the activity rather than return to a signed-in
        // screen.
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun bottomBarHomeGoesHome() {
        compose.logInNewUser("Hal") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Learn")
        compose.waitForText("One Language to Rule Them All")
        val home = compose.onAllNodesWithText("Home") // the closed drawer's Home lies off screen, left of it
        // indexOfFirst gives -1 when no Home node starts at x ≥ 0, and the lookup then fails
        // instead of tapping the drawer's copy.
        home[home.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= 0 }].performClick()
        compose.waitForText("Daily Quests")
    }

    @Test
    fun topBarShowsXpAndAchievementOverlay() {
        // The seeded 500-XP lesson event brings up the Rising Star overlay. The counter then reads
        // 510, which is 10 more than was seeded.
        compose.logInNewUser("Xena") { introsSeen += FEATURE_GUIDES.keys; xp += XpEvent("x1", "lesson", 500, now()) }
        compose.waitForText("🏆 Achievement unlocked!")
        compose.onNodeWithText("⭐ Rising Star").assertExists()
        compose.onNodeWithText("Awesome!").performClick()
        compose.waitForText("⭐ 510")
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForText("⚙️ Settings")
    }

    @Test
    fun firstVisitIntroThenHelp() {
        // Every guide except pinyin is marked as seen, so only the Pinyin screen opens with its
        // intro.
        val u = compose.logInNewUser("Ivy") { introsSeen += FEATURE_GUIDES.keys - "pinyin" }
        compose.openFromDrawer("Pinyin")
        compose.waitForText("Pinyin & Tones")
        compose.onNodeWithText("Skip").performClick()
        // Skipping must reach the backend, whose intro-seen route adds the key to the user's
        // introsSeen.
        compose.waitUntil(10_000) { "pinyin" in u.introsSeen }
        compose.onNodeWithContentDescription("Help").performClick()
        compose.waitForText("Got it")
        compose.onNodeWithText("Got it").performClick()
    }
}
