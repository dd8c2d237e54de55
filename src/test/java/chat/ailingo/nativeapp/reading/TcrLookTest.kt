package chat.ailingo.nativeapp.reading

import android.Manifest
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollToNode
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.components.MicShadow
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.savePng
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi", shadows = [MicShadow::class])
class TcrLookTest {
    private val backend = TestBackend.start()
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private fun shot(n: String) { compose.waitForIdle(); println("LOOK $n: " + compose.screenTexts()); compose.activity.savePng("tcr-$n") }
    private fun idle(ms: Long) = repeat((ms / 200).toInt()) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); Thread.sleep(20) }

    @Test fun talk() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.logInNewUser("Lu") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Talk")
        compose.waitForText("Introduce yourself"); compose.waitForText("Connected"); shot("talk-topics")
        compose.onNodeWithText("Food and drinks").performClick()
        compose.waitForText("欢迎光临"); shot("talk-topic")
        compose.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextInput("我想吃米饭")
        compose.onNodeWithText("Send").performClick()
        compose.waitForText("好的！你想喝什么？"); shot("talk-suggestion")
        compose.onNodeWithText("🎤").performClick(); idle(1000); shot("talk-recording")
        compose.onNodeWithText("⏹").performClick(); idle(400)
        Thread.sleep(3000); idle(400); shot("talk-voice")
        compose.onNodeWithText("Reset").performClick(); Thread.sleep(1500); idle(400); shot("talk-reset")
    }

    @Test fun chunks() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.logInNewUser("Ko") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Chunks")
        compose.waitForText("没问题"); shot("chunks-browse")
        compose.onNodeWithText("没问题").performClick(); idle(600)
        compose.onNodeWithText("🎤 Speak Drill").performClick(); idle(7000); shot("chunks-speak")
        compose.onNodeWithText("⏹ Stop").performClick(); Thread.sleep(2000); idle(1000); shot("chunks-speak-result")
        compose.onNodeWithText("Skip ⏭").performClick(); idle(1000); shot("chunks-skip")
        compose.onNodeWithText("Quiz").performClick(); idle(400); shot("chunks-quiz")
        backend.store.users.values.last().plan = "yearly"
        compose.onNodeWithText("Browse").performClick(); compose.openFromDrawer("Read"); compose.openFromDrawer("Chunks"); compose.waitForText("没问题"); idle(1000); shot("chunks-paid")
    }

    @Test fun reading() {
        compose.logInNewUser("Ra") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Read")
        compose.waitForText("My Cat"); idle(1000); shot("reading-list")
        compose.onNodeWithText("My Cat").performClick()
        compose.waitForText("Pinyin OFF", ); shot("reading-detail")
        compose.onNodeWithText("拼 Pinyin OFF").performClick(); compose.onNodeWithText("EN OFF").performClick(); shot("reading-detail-on")
        compose.onNodeWithContentDescription("Listen").performClick(); idle(1000)
        compose.onNodeWithContentDescription("Back").performClick(); compose.waitForText("Graded stories"); shot("reading-back")
    }
}
