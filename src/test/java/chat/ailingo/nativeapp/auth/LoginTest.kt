/*
 * Covers three login paths: a wrong password and then the right one, an unverified account with a
 * resend and a relaunch, and Google sign-in for a new address. Each test makes its own nanoTime
 * e-mail, so users from other tests in the shared store never collide. field() pairs a label with
 * hasSetTextAction, so only the editable node is matched and not other text that shows the same
 * words.
 */
package chat.ailingo.nativeapp.auth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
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

/** Jobs 2 and 3: log in with e-mail and password (wrong password, unverified e-mail, also on the next launch), and Google sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class LoginTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    private fun openLogin() {
        compose.waitForText("Let's Learn!")
        compose.onNodeWithText("Let's Learn!", substring = true).performClick()
        compose.waitForText("Log in to continue learning")
    }

    @Test
    fun wrongPasswordShowsErrorRightOneReachesDashboard() {
        val u = backend.store.createUser("lena-${System.nanoTime()}@example.test", "secret123", "Lena")
            .apply { emailVerified = true; onboardingDone = true; introsSeen += FEATURE_GUIDES.keys }
        openLogin()
        field("Email").performTextInput(u.email)
        field("Password").performTextInput("wrong-pw")
        // The password field hides what is typed, so no node reads "wrong-pw" until Show password
        // is tapped.
        assertTrue(compose.onAllNodes(hasText("wrong-pw")).fetchSemanticsNodes().isEmpty())
        compose.onNodeWithContentDescription("Show password").performClick()
        compose.onNode(hasText("wrong-pw")).assertExists()
        compose.onNodeWithText("Log in").performClick()
        compose.waitForText("Incorrect email or password")
        // The wrong password is replaced, not appended to.
        field("Password").performTextReplacement("secret123")
        compose.onNodeWithText("Log in").performClick()
        compose.waitForText("Daily Quests")
    }

    @Test
    fun unverifiedEmailShowsMessageAndResends() {
        // This user keeps the store's default flags, and the test relies on that login being
        // refused with "Email not verified".
        val u = backend.store.createUser("uma-${System.nanoTime()}@example.test", "secret123", "Uma")
        openLogin()
        field("Email").performTextInput(u.email)
        field("Password").performTextInput("secret123")
        compose.onNodeWithText("Log in").performClick()
        compose.waitForText("Email not verified")
        compose.onNodeWithText("Resend verification email").performClick()
        compose.waitForText("Verification e-mail sent to ${u.email}")
        // A count of 1 assumes createUser adds nothing to the outbox, so the one mail is the
        // resend.
        assertEquals(1, backend.store.outbox.count { it.to == u.email })
        compose.activityRule.scenario.close() // the next launch finds the stored session refused and asks to log in
        // openLogin on this new launch is the check: it fails unless the splash and the login
        // screen show again.
        ActivityScenario.launch(MainActivity::class.java)
        openLogin()
    }

    @Test
    fun googleSignInMakesTheAccountAndStartsOnboarding() {
        val email = "gina-${System.nanoTime()}@example.test"
        openLogin()
        field("Email").performTextInput(email)
        // No password is typed; the account is made by the sign-in itself, which the store lookup
        // below and its emailVerified flag confirm.
        compose.onNodeWithText("Continue with Google").performClick()
        compose.waitForText("Welcome to AILingo.chat")
        assertTrue(backend.store.byEmail(email)!!.emailVerified)
    }
}
