package chat.ailingo.nativeapp

import android.graphics.Bitmap
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.drawToBitmap
import android.app.Activity
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.ui.util.AchievementManager
import stubs.backend.Backend
import java.io.File

/** The stand-in backend from stubs/, one per test JVM; the app's base-URL setting points at it. */
object TestBackend {
    val backend: Backend by lazy {
        Backend().start(0).also { System.setProperty("ailingo.baseUrl", it.baseUrl) }
    }

    /**
     * Starts the backend (once) and points the app at it; call before the activity starts. The
     * achievement queue lives as long as the process, so a new test starts with an empty one.
     */
    fun start(): Backend = backend.also {
        ApiClient.baseUrl = it.baseUrl
        repeat(AchievementManager.pendingAchievements.value.size) { AchievementManager.dismissCurrent() }
    }
}

/** Waits until a node with [text] (substring) shows. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) {
    try {
        waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
        throw AssertionError("\"$text\" did not show; the screen shows ${screenTexts()}", e)
    }
}

/** Every text on the screen, in tree order. */
fun SemanticsNodeInteractionsProvider.screenTexts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        n.children.forEach { walk(it) }
    }
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { walk(it) } // a dialog is a second root
    return out
}

/** Saves the activity's window as a PNG under target/ (needs @GraphicsMode(NATIVE)). */
fun Activity.savePng(name: String): File {
    val file = File("target/$name.png").apply { parentFile!!.mkdirs() }
    file.outputStream().use { window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** Makes a verified, onboarded user in the stand-in (then [setup] on it) and logs in as it through the app's login screen. */
fun ComposeTestRule.logInNewUser(name: String, setup: stubs.backend.User.() -> Unit = {}): stubs.backend.User {
    val u = TestBackend.backend.store.createUser("${name.lowercase()}-${System.nanoTime()}@example.test", "secret123", name)
        .apply { emailVerified = true; onboardingDone = true; setup() }
    waitUntil(15_000) { listOf("Let's Learn!", "Log in to continue").any { onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isNotEmpty() } }
    if (onAllNodesWithText("Let's Learn!", substring = true).fetchSemanticsNodes().isNotEmpty()) onNode(hasText("Let's Learn!", substring = true)).performClick()
    waitForText("Log in to continue learning")
    onNode(hasText("Email")).performTextInput(u.email)
    onNode(hasText("Password")).performTextInput("secret123")
    onNode(hasText("Log in")).performClick()
    waitForText("☰")
    return u
}

/** Opens the drawer and taps the item [label] (a drawer item reads its emoji and label; the bottom bar may name it too). */
fun ComposeTestRule.openFromDrawer(label: String) {
    onNode(hasText("☰")).performClick()
    waitForText(label)
    val drawerItem = androidx.compose.ui.test.SemanticsMatcher("drawer item") { (it.config.getOrNull(SemanticsProperties.Text)?.size ?: 0) > 1 }
    onNode(hasText(label) and drawerItem).performScrollTo().performClick()
}
