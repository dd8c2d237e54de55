package chat.ailingo.nativeapp.ui.screens.profile

import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lazy-loads a lesson image asynchronously into a plain Bitmap state. */
internal suspend fun loadLessonImage(imageUrl: String, bitmapState: MutableState<android.graphics.Bitmap?>) {
    // Any network or decode failure is swallowed and leaves the state unchanged.
    try {
        val conn = java.net.URL(imageUrl).openConnection() as java.net.HttpURLConnection
        conn.doInput = true
        // The bearer header is sent only when the token manager returns a token.
        ServiceLocator.tokenManager.getToken()?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        conn.connect()
        val bm = android.graphics.BitmapFactory.decodeStream(conn.inputStream)
        // A null decode keeps the previous bitmap; the write happens on Main.
        if (bm != null) withContext(Dispatchers.Main) { bitmapState.value = bm }
    } catch (_: Exception) {}
}
