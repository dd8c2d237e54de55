/*
 * Call load from a background dispatcher, because connecting and decoding block the calling
 * thread. Each call sets either the bitmap state or the failure flag, and it never clears the
 * failure flag.
 */
package chat.ailingo.nativeapp.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.compose.runtime.MutableState

import chat.ailingo.nativeapp.ServiceLocator

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the reveal image, sending the stored token when there is one,
 * and publishes the bitmap or the failure on the main thread.
 */
internal class SpinningRevealImageLoader(
    private val imageUrl: String,
    private val bitmapState: MutableState<Bitmap?>,
    private val failedState: MutableState<Boolean>,
) {
    suspend fun load() {
        try {
            val conn = URL(imageUrl).openConnection() as HttpURLConnection
            conn.doInput = true
            // When the token manager or its token is null, the request is sent with no
            // Authorization header.
            ServiceLocator.tokenManager?.getToken()?.let { token ->
                conn.setRequestProperty("Authorization", "Bearer $token")
            }
            conn.connect()
            // decodeStream returns null rather than throwing for undecodable data, which is why
            // the result is checked below.
            val bm = BitmapFactory.decodeStream(conn.inputStream)
            if (bm != null) {
                withContext(Dispatchers.Main) {
                    bitmapState.value = bm
                }
                return
            }
            withContext(Dispatchers.Main) {
                failedState.value = true
            }
        } catch (e: Exception) {
            // This catch is reached for a malformed URL, a failed cast, I/O errors, and HTTP error
            // statuses where reading the input stream throws.
            withContext(Dispatchers.Main) {
                failedState.value = true
            }
        }
    }
}
