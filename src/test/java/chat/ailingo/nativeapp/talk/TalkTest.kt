/*
 * Tests the Talk screen against the tutor backend. The first test starts a topic and sends a typed
 * reply, expecting Chinese, pinyin and English lines for the tutor's messages. The second test
 * waits for the socket connection and pushes a heard phrase from the server side. It then sends a
 * suggestion, checks that conversation XP is recorded, and resets the chat while the connection
 * stays up.
 */
package chat.ailingo.nativeapp.talk

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 12: talk with the tutor over REST; a voice_result pushed on ws/conversation, and reset over it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class TalkTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsTopicAndRepliesToText() {
        compose.logInNewUser("Tia") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Talk")
        compose.waitForText("Introduce yourself")
        compose.onNodeWithText("Introduce yourself").performClick()
        compose.waitForText("你好！我是你的中文老师。你叫什么名字？")
        assertTrue(compose.screenTexts().contains("Hello! I'm your Chinese tutor. What's your name?"))
        compose.onNode(hasSetTextAction()).performTextInput("我叫安娜。")
        compose.onNodeWithText("Send").performClick()
        compose.waitForText("很好听的名字！你是哪国人？")
        val texts = compose.screenTexts()
        println("Talk shows: $texts")
        // The tutor's reply shows its pinyin and its English as separate texts.
        assertTrue(texts.containsAll(listOf("hěn hǎo tīng de míng zi! nǐ shì nǎ guó rén?", "What a nice name! Where are you from?")))
    }

    @Test
    fun voiceResultFromSocketShowsAsMessage() {
        val u = compose.logInNewUser("Wes") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Talk")
        compose.waitForText("● Connected")
        // Uses the newest socket this user opened. last throws if the user has none, and push
        // delivers 我是很累 as the heard speech.
        backend.tutorSockets.last { it.user == u }.push("我是很累")
        compose.waitForText("我明白了。请再多说一点。")
        val texts = compose.screenTexts()
        println("Talk shows: $texts")
        // Besides the translation, the reply carries a grammar note on the 是 before 很 in the
        // pushed phrase.
        assertTrue(texts.containsAll(listOf("I see. Please tell me a bit more.", "📝 Adjectives follow 很 directly; 是 is not used before them.")))
        compose.onNodeWithText("你呢？").performClick() // a suggestion is sent as the next message
        // A second copy of the same reply shows that the tutor also answered the sent suggestion.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("我明白了。请再多说一点。").fetchSemanticsNodes().size == 2 }
        // Conversation XP is checked in the backend user's xp list, not on the screen.
        compose.waitUntil(10_000) { u.xp.any { it.action == "conversation" } }
        compose.onNodeWithText("Reset").performClick() // over the socket: the chat clears, the connection stays
        compose.waitForText("Pick a topic to start")
        assertTrue(compose.screenTexts().contains("● Connected"))
    }
}
