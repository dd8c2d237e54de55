/*
 * Walks the sign-up flow from log in to register and back. It checks the backend after each step:
 * first the new account's display name, then the outbox count after a resend. The nanoTime e-mail
 * is unique, so the count covers only this test's mails.
 */
package chat.ailingo.nativeapp.auth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 4: from log in to register; name, e-mail, password; the verify-e-mail message; resend; back to log in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class RegisterTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun registerShowsVerificationMessageAndResends() {
        val email = "rita-${System.nanoTime()}@example.test"
        compose.waitForText("Let's Learn!")
        compose.onNodeWithText("Let's Learn!", substring = true).performClick()
        compose.waitForText("Log in to continue learning")
        compose.onNodeWithText("Don't have an account? Sign up").performClick()
        compose.waitForText("Create your account")
        // Each field is matched by its label together with hasSetTextAction, so only the editable
        // node receives the text.
        compose.onNode(hasText("Name") and hasSetTextAction()).performTextInput("Rita")
        compose.onNode(hasText("Email") and hasSetTextAction()).performTextInput(email)
        compose.onNode(hasText("Password") and hasSetTextAction()).performTextInput("secret123")
        compose.onNodeWithText("Sign up").performClick()
        // The message includes the address exactly as it was typed.
        compose.waitForText("We sent a verification link to $email")
        assertEquals("Rita", backend.store.byEmail(email)!!.displayName)
        compose.onNodeWithText("Resend verification email").performClick()
        compose.waitForText("Verification e-mail sent to $email")
        // Two mails: one sent on sign-up and one from the resend tap.
        assertEquals(2, backend.store.outbox.count { it.to == email })
        // The test ends on the same login screen it passed through at the start.
        compose.onNodeWithText("Back to log in").performClick()
        compose.waitForText("Log in to continue learning")
    }
}
