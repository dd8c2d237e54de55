/*
 * Tests the Read screen. One test opens a story, completes it, and checks the celebration, the
 * backend's finished record, the count on the list and how punctuation is rendered in another
 * story. The other test gives a user on the yearly plan a generated story from a topic and scrolls
 * the list to find it. Both tests mark every feature guide as seen before logging in.
 */
package chat.ailingo.nativeapp.reading

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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

/** Job 14: read a story to the end with its celebration; a paid user's generated story joins the list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ReadingTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensStoryCompletesItAndCelebrates() {
        val u = compose.logInNewUser("Rita") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Read")
        compose.waitForText("My Cat")
        compose.onNodeWithText("My Cat").performClick()
        compose.waitForText("Complete Story")
        compose.onNodeWithText("Complete Story").performClick()
        compose.waitForText("Reading Complete!")
        compose.waitForText("✅ Story completed! Great job!")
        // The test waits until the backend has recorded s1 in the user's finished set before going
        // back, so that the list can count it.
        compose.waitUntil(10_000) { "s1" in u.finished }
        // Back is sent through the activity's dispatcher inside onActivity, which runs on the main
        // thread.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Great consistency! 1 stories completed.")
        compose.onNodeWithText("At the Restaurant").performClick()
        compose.waitForText("面")
        // The search uses the unmerged tree so that a comma node inside merged text is still found
        // and counted on its own.
        assertEquals(1, compose.onAllNodesWithText("，", useUnmergedTree = true).fetchSemanticsNodes().size) // 米饭，他: the comma between two words shows once
    }

    @Test
    fun generatedStoryAppearsInList() {
        // yearly is one of the stub's PAID plans. Such a plan turns on custom_stories in the plan
        // status and has no Free daily stories limit, which would otherwise be 3.
        compose.logInNewUser("Gus") { plan = "yearly"; introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Read")
        compose.waitForText("My Cat")
        compose.onNode(hasSetTextAction()).performTextInput("animals")
        compose.onNodeWithText("Generate").performClick()
        compose.waitForText("Story created!")
        // The new story can lie below the visible rows, so the scrollable list is scrolled to it
        // first.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("A story about animals"))
        compose.waitForText("A story about animals")
    }
}
