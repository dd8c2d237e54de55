/*
 * Logs in two users in turn in one activity and checks that the coach greets each by name, so the
 * second account does not get the first one's summary. The first visit also checks the section
 * headings.
 */
package chat.ailingo.nativeapp.coach

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 22: the coach screen shows today's summary; another account the same day gets its own. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class CoachTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsEachUsersSummary() {
        compose.logInNewUser("Cora")
        compose.openFromDrawer("Coach")
        compose.waitForText("Hi Cora!")
        val texts = compose.screenTexts()
        println("Coach shows: $texts")
        assertTrue(texts.containsAll(listOf("Your Coach", "📊 Stats", "💡 Insights", "➡️ Next steps", "Talk with your tutor")))

        // logInNewUser then taps past the splash if it shows after the logout, or fills in the
        // login screen directly.
        compose.openFromDrawer("Log out")
        compose.logInNewUser("Ben")
        compose.openFromDrawer("Coach")
        compose.waitForText("Hi Ben!")
    }
}
