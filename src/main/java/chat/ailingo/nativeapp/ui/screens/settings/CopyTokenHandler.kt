/*
 * Copies the stored token to the clipboard on a tap. The token is read on the IO dispatcher, and
 * the clipboard and toast calls then run on the main thread.
 */
package chat.ailingo.nativeapp.ui.screens.settings

import android.content.ClipData
import android.content.Context
import androidx.compose.ui.geometry.Offset
import chat.ailingo.nativeapp.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CopyTokenHandler(
    private val context: Context,
) : (Offset) -> Unit {
    /**
     * The tap offset is ignored, so any tap position triggers the copy.
     */
    override fun invoke(offset: Offset) {
        MainScope().launch(Dispatchers.IO) {
            // A missing token copies this placeholder text instead of failing.
            val token = ServiceLocator.tokenManager.getToken() ?: "No token"
            withContext(Dispatchers.Main) {
                val clipboard =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = ClipData.newPlainText("JWT", token)
                clipboard.setPrimaryClip(clip)
                android.widget.Toast
                    .makeText(context, "Token copied to clipboard", android.widget.Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }
}
