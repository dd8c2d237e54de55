/*
 * Checks that two settings, changed on separate visits to the Settings sheet, both persist. The
 * first is a voice chosen with a radio button and confirmed in the backend user's ttsVoice. The
 * second is the Dark theme, detected through the status bar colour, which must still apply after
 * the activity is recreated.
 */
package chat.ailingo.nativeapp.settings

import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.ui.theme.DarkSurface
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 20: the voice chosen on one screen and the theme chosen later on another both persist. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SettingsTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * This is the voice the backend must hold after the second radio button is picked.
     */
    private val yunxi = "zh-CN-YunxiNeural"
    /**
     * Matches every node whose semantic role is RadioButton. Screen order decides which index
     * stands for which voice.
     */
    private val radios = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)

    private fun openSettings() {
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForText("Speech recognition")
    }

    @Test
    fun voiceAndThemeBothPersist() {
        val u = compose.logInNewUser("Sami") { introsSeen += FEATURE_GUIDES.keys }
        openSettings()
        compose.onAllNodes(radios)[1].performClick()
        compose.waitUntil(10_000) { u.ttsVoice == yunxi }
        Espresso.pressBack()
        compose.openFromDrawer("Write")
        compose.waitForText("Writing Practice")
        openSettings()
        // Reopening the sheet from another screen must still show the second voice selected.
        compose.onAllNodes(radios)[1].assertIsSelected()
        compose.onNodeWithText("Dark").performClick()
        // The theme lands after a server call and two preference writes; a busy CI machine needs the room.
        compose.waitUntil(30_000) { compose.activity.window.statusBarColor == DarkSurface.toArgb() }
        compose.waitForIdle()
        // Applying the theme must not have reset the voice.
        assertEquals(yunxi, u.ttsVoice)
        // Recreating the activity checks that the dark theme is applied again when the activity is
        // built anew.
        compose.activityRule.scenario.recreate()
        compose.waitUntil(30_000) { compose.activity.window.statusBarColor == DarkSurface.toArgb() }
    }
}
