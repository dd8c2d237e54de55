/*
 * Downloads an image over HTTP with 8-second connect and read timeouts and publishes the decoded
 * bitmap into a Compose state. The state is written only on a 200 response that decodes to a
 * non-null bitmap. Any exception is swallowed, so the state is left as it was. The connection runs
 * on the caller's dispatcher, and only the state write switches to Main.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FadedLessonArtLoadBitmap(
    private val imageUrl: String,
    private val bitmap: MutableState<android.graphics.Bitmap?>,
) {
    suspend operator fun invoke() {
        try {
            val conn = (java.net.URL(imageUrl).openConnection() as java.net.HttpURLConnection).apply {
                doInput = true; connectTimeout = 8000; readTimeout = 8000; connect()
            }
            if (conn.responseCode == 200) {
                val bm = android.graphics.BitmapFactory.decodeStream(conn.inputStream)
                if (bm != null) withContext(Dispatchers.Main) { bitmap.value = bm }
            }
            conn.disconnect()
        } catch (_: Exception) {}
    }
}
