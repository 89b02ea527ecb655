/*
 * Records microphone audio as 16 kHz 16-bit mono PCM into a temp file on a daemon thread. On stop
 * it prepends a WAV header and tries AudioTranscoder to get AAC MP4, falling back to the WAV bytes
 * when they are small enough. The volatile recording flag links the threads: startRecording sets
 * it, captureLoop runs while it is true, and stopRecording or cancel clear it, then join the
 * thread before closing the line.
 */
package app.media

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.TargetDataLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Captures a voice note from the default microphone as 16 kHz mono PCM, wraps it in a
 * WAV container, then transcodes it with VLC to AAC .m4a (~32 kbps). Falls back to WAV
 * if VLC isn't available or transcoding fails.
 */
internal class DesktopVoiceRecorder : VoiceRecorder {
    override val isPaused: Boolean get() = false

    override val isRecording: Boolean get() = recording

    /**
     * Signed little-endian samples, matching bytesPerSecond, the byte decoding in captureLoop and
     * the header written by writeWav.
     */
    private val format = AudioFormat(16000f, 16, 1, true, false)

    @Volatile
    private var recording = false

    /**
     * Written by the capture thread once per chunk and read through amplitude from other threads.
     */
    @Volatile
    private var level = 0f

    private var line: TargetDataLine? = null
    private var thread: Thread? = null
    private var outputFile: File? = null
    private var bytesRecorded = 0L

    override suspend fun hasPermission(): Boolean = true

    override fun startRecording(): Boolean {
        // Ends any earlier session and deletes its file, so only one capture thread writes at a
        // time.
        cancel()
        return try {
            val target = AudioSystem.getTargetDataLine(format)
            // bytesPerSecond / 5 = 6400 bytes of line buffer.
            target.open(format, bytesPerSecond / 5) // ~200ms buffer
            val pcm = File.createTempFile("app-voice-", ".pcm").apply { deleteOnExit() }
            outputFile = pcm
            line = target
            bytesRecorded = 0L
            recording = true
            target.start()
            thread = Thread({ captureLoop(pcm, target) }, "voice-recorder").apply {
                isDaemon = true
                start()
            }
            true
        } catch (e: Exception) {
            cancel()
            false
        }
    }

    override suspend fun stopRecording(): AudioClip? = withContext(Dispatchers.IO) {
        // No temp file means no recording is in progress, so there is nothing to return.
        val pcm = outputFile ?: return@withContext null
        recording = false
        // Waiting for the capture thread lets the last chunk land in the file and in bytesRecorded
        // before the duration is computed.
        thread?.join(2_000)
        line?.let { runCatching { it.stop(); it.close() } }
        line = null
        thread = null
        outputFile = null

        // Example: 22400 bytes * 1000 / 32000 = 700 ms, just long enough to keep; shorter clips
        // are discarded.
        val durationMillis = bytesRecorded * 1000 / bytesPerSecond
        if (durationMillis < 700) {
            pcm.delete()
            return@withContext null
        }

        val wav = File.createTempFile("app-voice-", ".wav")
        val m4a = File.createTempFile("app-voice-", ".m4a")
        try {
            writeWav(pcm, wav)
            pcm.delete()
            val factory = AudioTranscoder.getFactory()
            // The bytes are read here, before finally deletes all three files; the WAV fallback is
            // capped at 8 MiB, about 262 seconds at 32000 bytes per second.
            if (factory != null && AudioTranscoder.transcode(factory, wav, m4a)) {
                AudioClip(m4a.readBytes(), "audio/mp4", durationMillis)
            } else if (wav.length() <= 8 * 1024 * 1024) {
                AudioClip(wav.readBytes(), "audio/wav", durationMillis)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            // Deleted again because writeWav may throw before the earlier delete runs.
            pcm.delete()
            wav.delete()
            m4a.delete()
        }
    }

    override fun cancel() {
        recording = false
        thread?.join(1_000)
        line?.let { runCatching { it.stop(); it.close() } }
        line = null
        thread = null
        outputFile?.delete()
        outputFile = null
    }

    /**
     * Reports 0 once recording stops, so a stale level from the last chunk is never shown.
     */
    override val amplitude: Float get() = level.takeIf { recording } ?: 0f

    /** Prepend a 44-byte WAV header to the raw PCM, producing [wav]. */
    private fun writeWav(pcm: File, wav: File) {
        // The 15-minute cap keeps this near 28.8 MB, so the toInt conversions below stay in range.
        val dataLength = pcm.length()
        RandomAccessFile(wav, "rw").use { out ->
            out.setLength(0)
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
                put("RIFF".toByteArray())
                // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the
                // data.
                putInt((36 + dataLength).toInt())
                put("WAVE".toByteArray())
                put("fmt ".toByteArray())
                putInt(16)                 // PCM chunk size
                putShort(1)                // PCM format
                putShort(1)                // mono
                putInt(16_000)             // sample rate
                // 16000 samples * 1 channel * 2 bytes = 32000 bytes per second; block align 2 is
                // one 16-bit mono frame.
                putInt(32_000)             // byte rate
                putShort(2)                // block align
                putShort(16)               // bits per sample
                put("data".toByteArray())
                putInt(dataLength.toInt())
            }
            out.write(header.array())
            FileInputStream(pcm).use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    out.write(buffer, 0, read)
                }
            }
        }
    }

    private fun captureLoop(output: File, target: TargetDataLine) {
        // 3200 bytes = 1600 samples = 100 ms at 16 kHz.
        val buffer = ByteArray(3_200) // ~100ms
        BufferedOutputStream(FileOutputStream(output), 64 * 1024).use { out ->
            while (recording) {
                val read = target.read(buffer, 0, buffer.size)
                // An empty read writes nothing and adds nothing to the duration count.
                if (read <= 0) continue
                out.write(buffer, 0, read)
                // The loop ends once the count reaches 32000 * 900 = 28,800,000 bytes, which is 15
                // minutes.
                bytesRecorded += read
                // Normalized RMS level of this chunk.
                var sum = 0.0
                var i = 0
                while (i < read - 1) {
                    // Little-endian: the high byte is shifted up, the low byte is masked to stop
                    // sign extension, and toShort restores the sign.
                    val sample = ((buffer[i + 1].toInt() shl 8) or (buffer[i].toInt() and 0xFF)).toShort()
                    val d = sample.toDouble(); sum += d * d; i += 2
                }
                // An RMS of 4000 gives 0.5, and anything at or above 8000 reads as 1; the
                // coerceAtLeast(1) avoids dividing by zero on a one-byte read.
                level = (kotlin.math.sqrt(sum / (read / 2).coerceAtLeast(1)) / 8_000.0)
                    .toFloat().coerceIn(0f, 1f)
                // Stop after 15 minutes of audio.
                if (bytesRecorded >= bytesPerSecond.toLong() * 900) recording = false
            }
        }
    }

    companion object {
        /**
         * 16000 samples per second times 2 bytes per mono sample.
         */
        private const val bytesPerSecond = 16000 * 2
    }
}
