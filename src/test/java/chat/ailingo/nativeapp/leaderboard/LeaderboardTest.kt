/*
 * Seeds XP for two users so that the weekly and monthly rankings differ, then reads both tabs.
 * Olga's 98,765 XP is dated 20 days ago, outside the week, and the monthly tab is expected to
 * count it. Leo, the logged-in user, earns 10 plus 87,654 XP now, 87,664 in all. The weekly tab
 * must rank Leo first with no 98765 total, and the monthly tab puts Olga above Leo, who is then
 * ranked #2.
 */
package chat.ailingo.nativeapp.leaderboard

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.XpEvent
import stubs.backend.now

/** Job 23: the weekly and monthly tabs each show their own ranking, the user's row marked. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class LeaderboardTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun weeklyAndMonthlyTabsShowTheirLists() {
        // Holds the store's lock while the user is created and their XP list changed, so this does
        // not interleave with other code that locks the same store; nanoTime keeps the email
        // different on each run.
        synchronized(backend.store) {
            backend.store.createUser("olga-${System.nanoTime()}@example.test", "secret123", "Olga")
                .xp += XpEvent("l1", "lesson", 98_765, now().minus(java.time.Duration.ofDays(20)))
        }
        compose.logInNewUser("Leo") {
            xp += XpEvent("l2", "daily_login", 10, now())
            xp += XpEvent("l3", "lesson", 87_654, now())
        }
        compose.openFromDrawer("Rankings")
        // 87664 is Leo's 10 + 87,654, both dated now.
        compose.waitForText("87664 XP")
        val weekly = compose.screenTexts()
        println("Weekly: $weekly")
        assertTrue(weekly.containsAll(listOf("Leo", "(you)", "Your rank: #1")))
        // Olga's XP must not show on the weekly tab.
        assertFalse(weekly.contains("98765 XP"))

        compose.onNodeWithText("🗓️ Monthly").performClick()
        // Switching tabs loads the monthly list, which includes Olga's total.
        compose.waitForText("98765 XP")
        val monthly = compose.screenTexts()
        println("Monthly: $monthly")
        assertTrue(monthly.containsAll(listOf("Olga", "Leo", "(you)", "Your rank: #2")))
    }
}
