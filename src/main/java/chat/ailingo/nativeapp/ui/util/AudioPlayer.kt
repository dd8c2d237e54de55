/*
 * Plays one clip at a time from a URL, a file path or a raw resource, always on the main thread.
 * Starting any clip first releases the current player and deletes its pending temporary file.
 * playUrl and playFile share playPrepared, which prepares asynchronously. Completion, playback
 * errors and setup exceptions all go through finish, which releases and then calls onComplete.
 */
package chat.ailingo.nativeapp.ui.util

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File

object AudioPlayer {
    private var player: MediaPlayer? = null
    private var pendingDelete: File? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs the block at once on the main thread and posts it otherwise, so player and
     * pendingDelete are changed only on the main thread.
     */
    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /**
     * Each step swallows its own exception, so a failed release still clears the fields and
     * deletes the file.
     */
    private fun releaseCurrent() {
        try { player?.release() } catch (_: Exception) {}
        player = null
        pendingDelete?.let { try { it.delete() } catch (_: Exception) {} }
        pendingDelete = null
    }

    fun stop() = onMain { releaseCurrent() }

    private fun playPrepared(
        deleteFile: File?,
        speed: Float,
        onComplete: (() -> Unit)?,
        setup: (MediaPlayer) -> Unit,
    ) = onMain {
        releaseCurrent()
        val mp = MediaPlayer()
        player = mp
        pendingDelete = deleteFile
        try {
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            setup(mp)
            // Speed is applied after start; if setting it fails, the clip plays at normal speed.
            mp.setOnPreparedListener { preparedPlayer ->
                preparedPlayer.start()
                if (speed != 1.0f) {
                    try { preparedPlayer.playbackParams = PlaybackParams().setSpeed(speed) } catch (_: Exception) {}
                }
            }
            mp.setOnCompletionListener { finish(mp, onComplete) }
            mp.setOnErrorListener { _, what, extra ->
                Log.e("AudioPlayer", "playback error what=$what extra=$extra")
                finish(mp, onComplete)
                // Returning true marks the error as handled, so the completion listener does not
                // also run finish.
                true
            }
            // Preparing asynchronously keeps the main thread free; playback starts in the prepared
            // listener.
            mp.prepareAsync()
        } catch (e: Exception) {
            Log.e("AudioPlayer", "play failed: ${e.message}")
            finish(mp, onComplete)
        }
    }

    private fun finish(mp: MediaPlayer, onComplete: (() -> Unit)?) {
        // If another clip has replaced mp, only mp is released, and the newer player and its file
        // are left alone.
        if (player === mp) releaseCurrent() else try { mp.release() } catch (_: Exception) {}
        onComplete?.invoke()
    }

    fun playUrl(url: String, onComplete: (() -> Unit)? = null) =
        playPrepared(null, 1.0f, onComplete) { it.setDataSource(url) }

    // isTTS and isPhraseMode mark a temporary synthesised clip, which is deleted after playback
    // like deleteAfter.
    fun playFile(path: String, deleteAfter: Boolean = false, speed: Float = 1.0f, isPhraseMode: Boolean = false, isTTS: Boolean = false, onComplete: (() -> Unit)? = null) =
        playPrepared(if (deleteAfter || isTTS || isPhraseMode) File(path) else null, speed, onComplete) { it.setDataSource(path) }

    fun playRes(context: Context, resId: Int, onComplete: (() -> Unit)? = null) = onMain {
        releaseCurrent()
        // create returns a prepared player or null, so start can be called directly.
        val mp = MediaPlayer.create(context.applicationContext, resId)
        if (mp == null) { onComplete?.invoke(); return@onMain }
        // pendingDelete is still null after releaseCurrent, so no file is deleted for a resource.
        player = mp
        mp.setOnCompletionListener { finish(mp, onComplete) }
        mp.setOnErrorListener { _, _, _ -> finish(mp, onComplete); true }
        try { mp.start() } catch (_: Exception) { finish(mp, onComplete) }
    }
}
