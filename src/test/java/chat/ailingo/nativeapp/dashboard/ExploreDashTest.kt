package chat.ailingo.nativeapp.dashboard

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.savePng
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.waitForText
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ExploreDashTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun explore() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app.packageManager).addResolveInfoForIntent(android.content.Intent(android.speech.RecognitionService.SERVICE_INTERFACE),
            android.content.pm.ResolveInfo().apply { serviceInfo = android.content.pm.ServiceInfo().apply { packageName = "host.speech"; name = "host.speech.Recogniser" } })
        compose.logInNewUser("Xena") {
            introsSeen += FEATURE_GUIDES.keys
            plan = "monthly"; chineseName = listOf("谢安", "Xiè ān", "thanks; peace")
            practice += "你好" to 40; practice += "谢谢" to 80
        }
        compose.waitForText("Speaking Challenge")
        compose.waitForIdle()
        println("DASH: " + compose.screenTexts().joinToString(" | ").replace("\n", " / "))
        compose.activity.savePng("x-dash")
        compose.onNodeWithContentDescription("Read Aloud").performScrollTo().performClick()
        Thread.sleep(1500); compose.waitForIdle()
        println("AFTER READ: " + compose.screenTexts().joinToString(" | ").replace("\n", " / "))
        compose.onNodeWithText("🎙️ Record").performScrollTo().performClick()
        compose.waitUntil(10_000) { ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.let { shadowOf(it).lastRecognizerIntent } != null }
        val texts = compose.screenTexts()
        val phrase = texts[texts.indexOf("🎤 Speaking Challenge") + 1]
        println("PHRASE $phrase")
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase))
        })
        compose.waitUntil(10_000) { compose.screenTexts().any { it.startsWith("✅") && "Nailed" in it || it.startsWith("🔄") || it.startsWith("Error") } }
        println("AFTER RECORD: " + compose.screenTexts().joinToString(" | ").replace("\n", " / "))
        compose.activity.savePng("x-dash2")
        compose.onNodeWithText("🔊 Listen").performScrollTo().performClick()
        Thread.sleep(1500); compose.waitForIdle()
        println("AFTER LISTEN: " + compose.screenTexts().joinToString(" | ").replace("\n", " / "))

        compose.openFromDrawer("Profile")
        compose.waitForText("Your Chinese Name")
        compose.waitForText("谢安")
        println("PROFILE: " + compose.screenTexts().joinToString(" | ").replace("\n", " / "))
        compose.activity.savePng("x-profile")
        compose.onAllNodesWithText("🔊")[0].performClick()
        Thread.sleep(1500); compose.waitForIdle()

        compose.openFromDrawer("Coach")
        compose.waitForText("Weakest words")
        println("COACH: " + compose.screenTexts().joinToString(" | ").replace("\n", " / "))
        compose.activity.savePng("x-coach")

        compose.openFromDrawer("Plans")
        compose.waitForText("Choose Your Plan")
        Thread.sleep(1500); compose.waitForIdle()
        println("PLANS: " + compose.screenTexts().joinToString(" | ").replace("\n", " / "))
        compose.activity.savePng("x-plans")
    }
}
