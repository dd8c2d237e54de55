/*
 * Checks that the Write screen loads 好 with its pinyin, meaning and stroke count. It then checks
 * that a first stroke traced as touch input on the drawing canvas is accepted and moves the
 * counter from 0 to 1 of 6. The canvas position is worked out from the on-screen bounds of the
 * counter and the Retry button.
 */
package chat.ailingo.nativeapp.writing

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 15: the writing screen loads 好 from characters.db, and tracing its first stroke passes the check. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class WritingTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun tracesFirstStrokeOfLoadedCharacter() {
        compose.logInNewUser("Wen") { introsSeen += FEATURE_GUIDES.keys }
        compose.openFromDrawer("Write")
        compose.waitForText("hǎo — good")
        compose.onNodeWithText("6 strokes").assertExists()
        compose.onNodeWithText("Trace").performClick()
        compose.waitForText("Stroke 0 / 6")
        // The white square sits 8dp above the stroke counter and is as wide as the Retry button; the canvas is inset 16dp.
        val counter = compose.onNodeWithText("Stroke 0 / 6", substring = true).fetchSemanticsNode().boundsInRoot
        val retry = compose.onNodeWithText("Retry").fetchSemanticsNode().boundsInRoot
        // Converts dp to pixels: at xhdpi the density is 2, so 16dp is 32 px.
        val inset = 16 * compose.density.density
        // The canvas is as wide as the Retry button, less the inset on both sides.
        val side = retry.width - 2 * inset
        // This is the canvas's top-left corner. Its bottom sits 8dp plus the inset above the
        // counter's top, and its top sits side pixels higher.
        val origin = Offset(retry.left + inset, counter.top - 8 * compose.density.density - inset - side)
        // Maps glyph units on a 0 to 1024 grid, with y pointing up, to screen pixels. Because y is
        // flipped, glyph (0,1024) lands on the canvas's top-left and (1024,0) on its bottom-right.
        fun glyph(x: Float, y: Float) = origin + Offset(x * side / 1024f, side - y * side / 1024f)
        // First stroke of 好: its median runs (300,900) → (180,500) → (450,300).
        val path = listOf(glyph(300f, 900f), glyph(180f, 500f), glyph(450f, 300f))
        compose.onRoot().performTouchInput {
            down(path[0])
            // Each segment is split into 10 moves, so the gesture passes through points along the
            // path instead of jumping between the three corners.
            path.zipWithNext().forEach { (a, b) -> (1..10).forEach { moveTo(a + (b - a) * (it / 10f)) } }
            up()
        }
        compose.waitForText("Good stroke!")
        compose.onNodeWithText("Stroke 1 / 6", substring = true).assertExists()
    }
}
