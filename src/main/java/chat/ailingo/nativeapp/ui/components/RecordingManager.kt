/*
 * Records microphone audio to a temporary MPEG-4/AAC file in the cache directory and ends the take
 * on its own once speech is followed by enough quiet, or once a maximum duration passes.
 * startRecording configures the recorder and starts a loop that reads the peak amplitude every 200
 * ms on the main looper, converts it to decibels, calibrates a noise baseline and then tracks
 * speech. Ending through stopAndSubmit hands the file to the caller's callback as Base64 and
 * deletes it. stopRecording discards the take, and release frees the recorder. Each tick's
 * readings are published as Compose state for the UI.
 */
package chat.ailingo.nativeapp.ui.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import java.io.File
import kotlin.math.log10

class RecordingManager(private val context: Context) {

    private var mediaRecorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var silenceCallback: ((String) -> Unit)? = null
    /**
     * Silence grows in 200 ms steps, so with 1500 the count reaches 1600 after eight quiet ticks.
     */
    private var silenceTimeoutMs: Int = 1500
    private var maxDurationMs: Int = 10000
    private var isMonitoring = false
    // Posts the monitor ticks; a stop removes the ticks still pending, so none runs into the next recording.
    private val handler = Handler(Looper.getMainLooper())

    // Speech state
    private var baselineDb: Int = -80
    /**
     * -80 dB is the floor used for amplitudes of 0 or 1; peakDb only rises once speech has been
     * detected in the current take.
     */
    private var peakDb: Int = -80
    /**
     * Holds the first four readings of a take; recentDb holds the last three for the moving
     * average.
     */
    private val calibrationReadings = mutableListOf<Int>()
    private val recentDb = mutableListOf<Int>()

    // Debug state — exposed to the UI
    data class DebugInfo(
        val rawDb: Int = -80,
        val smoothedDb: Int = -80,
        val baselineDb: Int = -80,
        val threshold: Int = -65,
        val peakDb: Int = -80,
        val amplitude: Int = 0,
        val speaking: Boolean = false,
        val hasSpoken: Boolean = false,
        val silentMs: Int = 0,
        val elapsed: Long = 0L,
        val phase: String = "idle"
    )
    private val _debugInfo = mutableStateOf(DebugInfo())
    fun getDebugInfo(): DebugInfo = _debugInfo.value

    fun hasPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Calls stopRecording first, so the previous take's pending ticks and file are dropped without
     * firing its callback. On failure onSilence is never called.
     */
    fun startRecording(silenceTimeoutMs: Int = 1500, maxDurationMs: Int = 10000, onSilence: (String) -> Unit) {
        stopRecording()
        this.silenceTimeoutMs = silenceTimeoutMs
        this.maxDurationMs = maxDurationMs
        baselineDb = -80
        peakDb = -80
        calibrationReadings.clear()
        recentDb.clear()
        _debugInfo.value = DebugInfo(phase = "starting")
        silenceCallback = onSilence

        try {
            outputFile = File(context.cacheDir, "recording_${System.currentTimeMillis()}.mp4")
            // reset returns an existing recorder to its initial state so it can be configured
            // again; a new one is built only on first use or after release.
            if (mediaRecorder != null) { try { mediaRecorder?.reset() } catch (_: Exception) {} } else { mediaRecorder = MediaRecorder() }
            mediaRecorder?.apply {
                setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                // At 24 kbps, the default 10 s cap gives about 30 KB of audio.
                setAudioSamplingRate(8000)
                setAudioEncodingBitRate(24000)
                setOutputFile(outputFile?.absolutePath)
                prepare()
                start()
            }
            isMonitoring = true
            monitorSilence(0, System.currentTimeMillis(), false)
        } catch (e: Exception) {
            Log.e("RecordingManager", "Failed to start", e)
            stopRecording()
        }
    }

    private fun monitorSilence(
        accumulatedSilence: Int,
        startTime: Long,
        speechDetected: Boolean
    ) {
        if (!isMonitoring) return
        try {
            // maxAmplitude reports the peak since the previous call, so each reading covers one
            // tick.
            val amplitude = mediaRecorder?.maxAmplitude ?: 0
            // For example, amplitude 3277 gives about -20 dBFS, truncated toward zero to -19.
            val currentDb = if (amplitude > 1) {
                (20.0 * log10(amplitude / 32768.0)).toInt()
            } else -80

            val elapsed = System.currentTimeMillis() - startTime
            recentDb.add(currentDb)
            if (recentDb.size > 3) recentDb.removeAt(0) // Smoother: ~600ms window
            val smoothedDb = recentDb.average().toInt()

            // Calibration: baseline from the first 4 readings
            if (calibrationReadings.size < 4) {
                calibrationReadings.add(currentDb)
                if (calibrationReadings.size == 4) {
                    // Readings -70, -68, -72 and -70 give a baseline of -70 and a speech threshold
                    // of -58.
                    baselineDb = calibrationReadings.average().toInt()
                }
                _debugInfo.value = DebugInfo(
                    rawDb = currentDb, smoothedDb = smoothedDb,
                    baselineDb = baselineDb, threshold = baselineDb + 12,
                    peakDb = peakDb, amplitude = amplitude,
                    elapsed = elapsed, phase = "calibrating"
                )
                // Calibration ticks always pass zero silence and no speech, and skip the duration
                // check; detection starts with the fifth tick, about 800 ms in.
                handler.postDelayed({
                    monitorSilence(0, startTime, false)
                }, 200)
                return
            }

            // Speech detection — 12dB above baseline, then within 15dB of the peak
            val isSpeaking = if (speechDetected) {
                // Once speech is seen, staying within 15 dB of the loudest smoothed level counts
                // as speaking, so with a peak of -30 anything from -45 up keeps the take alive.
                smoothedDb >= peakDb - 15
            } else {
                smoothedDb >= baselineDb + 12
            }

            val newSpeechDetected = speechDetected || isSpeaking
            if (newSpeechDetected && smoothedDb > peakDb) { peakDb = smoothedDb }
            val threshold = if (newSpeechDetected) peakDb - 15 else baselineDb + 12

            // Silence accumulates only after speech was seen on an earlier tick; any speaking tick
            // resets it to 0.
            val newSilence = if (!isSpeaking && speechDetected) accumulatedSilence + 200 else 0

            // Always update debug info
            _debugInfo.value = DebugInfo(
                rawDb = currentDb, smoothedDb = smoothedDb,
                baselineDb = baselineDb, threshold = threshold,
                peakDb = peakDb, amplitude = amplitude,
                speaking = isSpeaking, hasSpoken = newSpeechDetected,
                silentMs = newSilence, elapsed = elapsed,
                phase = if (newSpeechDetected) "listening" else "waiting"
            )

            // The duration cap applies even without speech, so a silent take is still submitted at
            // about 10.2 s by default.
            if ((newSpeechDetected && newSilence >= silenceTimeoutMs) || elapsed > maxDurationMs) {
                _debugInfo.value = _debugInfo.value.copy(phase = "stopped")
                stopAndSubmit()
            } else {
                handler.postDelayed({
                    monitorSilence(newSilence, startTime, newSpeechDetected)
                }, 200)
            }
        } catch (e: Exception) {
            stopAndSubmit()
        }
    }

    fun stopManually() { stopAndSubmit() }

    /**
     * Pending ticks are not removed here; they return early because isMonitoring is false.
     * Clearing the callback lets it fire at most once per take, and an empty or missing file fires
     * nothing.
     */
    private fun stopAndSubmit() {
        isMonitoring = false
        try { mediaRecorder?.stop() } catch (_: Exception) {}
        val file = outputFile
        if (file != null && file.exists() && file.length() > 0) {
            val base64 = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            silenceCallback?.invoke(base64)
        }
        outputFile?.delete()
        silenceCallback = null
    }

    /**
     * Discards without invoking the callback and keeps the recorder for reuse.
     */
    fun stopRecording() {
        isMonitoring = false
        handler.removeCallbacksAndMessages(null)
        try { mediaRecorder?.stop() } catch (_: Exception) {}
        outputFile?.delete()
        silenceCallback = null
        _debugInfo.value = DebugInfo()
    }

    fun release() {
        isMonitoring = false
        mediaRecorder?.let { // stop → release
            try { it.stop() } catch (_: Exception) {}
            try { it.release() } catch (_: Exception) {}
        }
        // Nulling makes isRecording false and makes the next startRecording build a new recorder.
        mediaRecorder = null
        outputFile?.delete()
        silenceCallback = null
        _debugInfo.value = DebugInfo()
    }

    /**
     * Reflects only whether a recorder object exists, so it stays true after stopRecording or
     * stopAndSubmit until release.
     */
    val isRecording: Boolean get() = mediaRecorder != null
}
