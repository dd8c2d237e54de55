package chat.ailingo.nativeapp.writing

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.espresso.Espresso
import chat.ailingo.nativeapp.*
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ExploreZzTest {
    private val backend = TestBackend.start()
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private fun shot(n: String) { compose.waitForIdle(); println("SHOT $n: " + compose.screenTexts()); compose.activity.savePng("x-$n") }

    @Test fun writing() {
        compose.logInNewUser("Wen") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Write")
        compose.waitForText("hǎo — good")
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Pick a character").performClick()
        compose.mainClock.advanceTimeBy(500)
        println("PICKER opened"); shot("w3a")
        compose.onNode(hasSetTextAction()).performTextInput("m")
        println("typed m"); shot("w3b")
        compose.onNode(hasSetTextAction()).performTextInput("o")
        compose.mainClock.advanceTimeBy(500)
        println("typed mo"); shot("w3c")
        compose.onNodeWithText("月").performClick()
        compose.mainClock.advanceTimeBy(500)
        compose.mainClock.autoAdvance = true
        compose.waitForText("yuè — moon")
        compose.onNodeWithText("Memory").performClick()
        shot("w4")
    }

    fun hsk() {
        val u = compose.logInNewUser("Hana") { plan = "yearly"; introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("HSK Exam")
        compose.waitForText("to love")
        shot("h1")
        compose.onNodeWithText("爱").performClick()
        compose.waitForText("Strokes")
        Thread.sleep(1500); shot("h2")
        Espresso.pressBack()
        compose.onAllNodesWithContentDescription("Add to flashcards").onFirst().performClick()
        compose.waitUntil(10_000) { u.cards.size == 1 }
        compose.onAllNodesWithContentDescription("In flashcards").onFirst().performClick()
        compose.waitUntil(10_000) { u.cards.isEmpty() }
        compose.onNodeWithText("HSK 3.0").performClick()
        Thread.sleep(1000); shot("h3")
        compose.onNodeWithText("2").performClick()
        Thread.sleep(1000); shot("h4")
    }

    @Test fun settings() {
        val u = compose.logInNewUser("Sami") { introsSeen += FEATURE_GUIDES.keys }
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForText("Speech recognition")
        shot("s1")
        compose.onNodeWithText("On-device").performClick()
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithText("🔑 Copy access token").performClick()
        compose.onNode(hasProgressBarRangeInfo(androidx.compose.ui.semantics.ProgressBarRangeInfo(0.8f, 0.5f..1.5f, 0))).performTouchInput { swipeRight() }
        Thread.sleep(1500)
        shot("s3")
        println("USER voice=${u.ttsVoice} speed=${u.voiceSpeed}")
        compose.onNodeWithText("Dark").performClick()
        Thread.sleep(1500)
        shot("s4")
        Espresso.pressBack()
        shot("s5")
    }

    fun admin() {
        val pat = backend.store.createUser("pat-${System.nanoTime()}@example.test", "secret123", "Pat")
        compose.logInNewUser("Ada") { isAdmin = true; plan = "admin"; introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Admin")
        compose.waitForText("Search users")
        Thread.sleep(1500); shot("a1")
        compose.onNode(hasText("Search users") and hasSetTextAction()).performTextInput(pat.email)
        compose.onNodeWithText("Search").performClick()
        Thread.sleep(1500)
        compose.onNodeWithText("Activity").performClick()
        Thread.sleep(1000); shot("a2")
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Reset onboarding").performClick()
        Thread.sleep(1000); shot("a3")
        compose.onNodeWithText("Delete").performClick()
        shot("a4")
        compose.onAllNodesWithText("Delete").onLast().performClick()
        Thread.sleep(1500); shot("a5")
        println("PAT still there: ${backend.store.users.containsKey(pat.id)}")
    }
}
