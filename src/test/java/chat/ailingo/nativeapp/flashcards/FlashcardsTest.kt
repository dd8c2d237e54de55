package chat.ailingo.nativeapp.flashcards

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.savePng
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class FlashcardsTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun explore() {
        val email = "fc-${System.nanoTime()}@example.test"
        backend.store.createUser(email, "secret123", "Fay").apply { emailVerified = true; onboardingDone = true }
        compose.waitForText("Let's Learn!")
        compose.onNodeWithText("Let's Learn!", substring = true).performClick()
        compose.waitForText("Log in to continue learning")
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Password").performTextInput("secret123")
        compose.onNodeWithText("Log in").performClick()
        compose.waitForText("☰")
        compose.waitForIdle()
        println("DASH: " + compose.screenTexts())
        compose.activity.savePng("fc-dash")
        compose.onNodeWithText("☰").performClick()
        compose.waitForText("Flashcards")
        compose.onNodeWithText("Flashcards").performClick()
        compose.waitForText("Total")
        compose.waitForIdle()
        println("FC: " + compose.screenTexts())
        compose.activity.savePng("fc-1")
    }
}
