/*
 * Reads the chunk list from the backend's own data, so the expected counts and words follow
 * whatever that data holds. It then filters by the "everyday" category and runs that category's
 * quiz. The test passes once the store records a chunk_quiz XP event for the user.
 */
package chat.ailingo.nativeapp.chunks

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 16: browse one category of chunks, then answer a quiz item right (XP "chunk_quiz"). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ChunksTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun browsesCategoryAndAnswersQuiz() {
        val u = compose.logInNewUser("Chen") { introsSeen += FEATURE_GUIDES.keys }
        val chunks = backend.data.words.getAsJsonArray("chunks").map { it.asJsonObject }
        val everyday = chunks.filter { it["category"].asString == "everyday" }
        // The Chinese text of the first chunk outside "everyday", which must vanish once the
        // filter is applied; first throws if every chunk is everyday.
        val other = chunks.first { it["category"].asString != "everyday" }["chinese"].asString
        compose.openFromDrawer("Chunks")
        compose.waitForText("All (${chunks.size})")
        compose.onNodeWithText("All (${chunks.size})").performClick()
        // The chip text carries the count: with, say, 12 everyday chunks it reads "everyday (12)".
        compose.onNodeWithText("everyday (${everyday.size})").performClick()
        compose.waitForText(everyday[0]["chinese"].asString)
        assertFalse(compose.screenTexts().contains(other))

        compose.onNodeWithText("Quiz").performClick()
        compose.waitForText("1 / ${everyday.size}")
        val texts = compose.screenTexts()
        // The quiz order is not fixed here, so the shown item is found by which everyday chunk's
        // Chinese is on screen; single fails if none match or several do.
        val item = everyday.single { it["chinese"].asString in texts }
        compose.onNodeWithText(item["english"].asString).performClick()
        compose.waitForText("✅ Correct!")
        compose.waitUntil(10_000) { u.xp.any { it.action == "chunk_quiz" } }
    }
}
