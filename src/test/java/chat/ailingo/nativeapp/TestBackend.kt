package chat.ailingo.nativeapp

import android.graphics.Bitmap
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.drawToBitmap
import android.app.Activity
import stubs.backend.Backend
import java.io.File

/** The stand-in backend from stubs/, one per test JVM; the app's base-URL setting points at it. */
object TestBackend {
    val backend: Backend by lazy {
        Backend().start(0).also { System.setProperty("ailingo.baseUrl", it.baseUrl) }
    }

    /** Starts the backend (once) and returns it; call before the activity starts. */
    fun start(): Backend = backend
}

/** Waits until a node with [text] (substring) shows. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Every text on the screen, in tree order. */
fun SemanticsNodeInteractionsProvider.screenTexts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        n.children.forEach { walk(it) }
    }
    walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
    return out
}

/** Saves the activity's window as a PNG under target/ (needs @GraphicsMode(NATIVE)). */
fun Activity.savePng(name: String): File {
    val file = File("target/$name.png").apply { parentFile!!.mkdirs() }
    file.outputStream().use { window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
