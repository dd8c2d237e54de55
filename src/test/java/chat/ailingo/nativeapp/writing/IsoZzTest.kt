package chat.ailingo.nativeapp.writing

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.*
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import chat.ailingo.nativeapp.ui.screens.writing.NewWritingScreen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class IsoZzTest {
    @get:Rule val compose = createComposeRule()

    @Test fun dialogWithField() {
        compose.setContent {
            var q by remember { mutableStateOf("") }
            AlertDialog(onDismissRequest = {}, confirmButton = { TextButton(onClick = {}) { Text("Close") } }, title = { Text("T") },
                text = { OutlinedTextField(value = q, onValueChange = { q = it }, label = { Text("Search") }, singleLine = true) })
        }
        compose.waitForIdle(); println("ISO dialog idle")
        compose.onNode(hasSetTextAction()).performTextInput("mo")
        compose.waitForIdle(); println("ISO dialog typed")
    }

    @Test fun writingScreen() {
        compose.setContent { NewWritingScreen() }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("6 strokes").fetchSemanticsNodes().isNotEmpty() }
        println("ISO writing loaded")
        compose.onAllNodesWithText("Pick a character").onFirst().performClick()
        compose.waitForIdle(); println("ISO picker idle")
    }
}
