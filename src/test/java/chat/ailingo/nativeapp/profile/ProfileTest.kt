/*
 * Drives the Profile screen inside MainActivity against a backend started for each test, and
 * checks the results both on screen and in the backend's store. The first test generates
 * Chinese-name candidates, picks one, and confirms that it is saved and shown again on a later
 * visit. The second test sends a wrong current password and expects the server's refusal, then
 * sends the right one and checks the new password against the store.
 */
package chat.ailingo.nativeapp.profile

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 19: the profile's Chinese name (generated, picked, saved) and password change. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ProfileTest {
    /**
     * JUnit creates a new instance for every test method, so each test starts its own backend.
     */
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun generatesAndSavesChineseName() {
        val user = compose.logInNewUser("Paula")
        compose.openFromDrawer("Profile")
        compose.waitForText("Generate Chinese Name")
        compose.onNodeWithText("Generate Chinese Name").performScrollTo().performClick()
        compose.waitForText("Paula")
        compose.waitUntil(15_000) { compose.screenTexts().none { it == "Generate Chinese Name" || it.startsWith("Creating") } }
        val texts = compose.screenTexts()
        println("Profile names: $texts")
        // The candidate taken is the text right after the heading. If the heading were missing,
        // indexOf would give -1 and this line would pick the first text on the screen.
        val picked = texts[texts.indexOf("Your Chinese Name") + 1]
        compose.onNodeWithText(picked).performScrollTo().performClick()
        // The saved name reaches the store asynchronously, so the test polls for it and reads it
        // while holding the store's monitor.
        compose.waitUntil(15_000) { synchronized(backend.store) { user.chineseName } != null }
        assertEquals(picked, user.chineseName!![0])

        // Leaving for Home and reopening Profile checks that the name shows on a fresh visit, not
        // just in the screen's current state.
        compose.openFromDrawer("Home")
        compose.openFromDrawer("Profile")
        compose.waitForText(picked)
    }

    @Test
    fun changePasswordShowsTheServersAnswer() {
        val user = compose.logInNewUser("Pete")
        compose.openFromDrawer("Profile")
        compose.waitForText("Change Password")
        compose.onNodeWithText("Current password").performScrollTo().performTextInput("wrong-one")
        compose.onNodeWithText("New password").performTextInput("newsecret1")
        compose.onNodeWithText("Change Password").performScrollTo().performClick()
        // The expected text is the 400 message the change-password route gives when old_password
        // does not check.
        compose.waitForText("Current password is incorrect")

        compose.onNodeWithText("Current password").performTextClearance()
        // secret123 has to be the password the new user was logged in with, or the route answers
        // 400 again. newsecret1 has 10 characters, which passes the 6-character minimum.
        compose.onNodeWithText("Current password").performTextInput("secret123")
        compose.onNodeWithText("Change Password").performScrollTo().performClick()
        compose.waitForText("Password changed")
        assertTrue(synchronized(backend.store) { backend.store.checkPassword(user, "newsecret1") })
    }
}
