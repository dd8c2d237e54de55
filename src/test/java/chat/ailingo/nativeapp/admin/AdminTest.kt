/*
 * Logs in as an admin, searches the Admin page for another user by e-mail and taps a plan, then
 * checks the change both on screen and in the store's User object. The admin's introsSeen gets
 * every FEATURE_GUIDES key, so no feature guide is left pending when the page opens.
 */
package chat.ailingo.nativeapp.admin

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 25: an admin finds a user through the drawer's Admin page and sets the user's plan. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AdminTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun adminSetsAUsersPlan() {
        // Pat exists only in the store and never logs in; the nanoTime suffix keeps the e-mail
        // unique in the store the whole test JVM shares.
        val pat = backend.store.createUser("pat-${System.nanoTime()}@example.test", "secret123", "Pat")
        compose.logInNewUser("Ada") { isAdmin = true; plan = "admin"; introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Admin")
        compose.waitForText("Search users")
        compose.onNode(hasText("Search users") and hasSetTextAction()).performTextInput(pat.email)
        compose.onNodeWithText("Search").performClick()
        // onNodeWithText below fails on more than one match, so this waits until exactly one
        // "yearly" node shows.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("yearly")).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("yearly").performClick()
        // The row reads "e-mail · plan" once the app has the new plan; the assertion after it
        // reads the store's User object directly.
        compose.waitForText("${pat.email} · yearly")
        assertEquals("yearly", pat.plan)
    }
}
