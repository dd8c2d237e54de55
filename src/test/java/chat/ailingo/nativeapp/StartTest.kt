/*
 * Checks the first-run path: the splash's "Let's Learn!" leads to the login screen, which offers
 * Google sign-in, and a screenshot of that screen is saved. The backend field is filled when JUnit
 * builds the instance, before the compose rule launches MainActivity, so the app's first requests
 * already go to that backend.
 */
package chat.ailingo.nativeapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 1, and the README's start command: splash, then "Let's Learn!" leads a new user to log in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashLeadsToLogin() {
        compose.waitForText("Let's Learn!")
        println("Splash shows: " + compose.screenTexts())
        compose.onNodeWithText("Let's Learn!", substring = true).performClick()
        compose.waitForText("Log in to continue learning")
        println("First screen shows: " + compose.screenTexts())
        // savePng draws the real window, which needs the NATIVE graphics mode set on the class,
        // and writes it to target/start.png.
        println("Saved " + compose.activity.savePng("start").absolutePath + " (backend " + backend.baseUrl + ")")
        assertTrue(compose.screenTexts().contains("Continue with Google"))
    }
}
