package capture

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

/**
 * The webcam: the first video device of this machine (/dev/video*), read through the machine's
 * ffmpeg as a stream of JPEG frames; the newest frame is kept. With no device, or no ffmpeg,
 * nothing starts and [frameBytes] stays null, which the camera screens show as no camera.
 */
object CameraController {
    private var process: Process? = null

    @Volatile
    private var latest: ByteArray? = null

    /** The device the camera reads: the `camera.device` property, else the first /dev/video*. */
    private fun device(): String? =
        System.getProperty("camera.device")
            ?: File("/dev").listFiles { f -> f.name.matches(Regex("video\\d+")) }?.minByOrNull { it.name }?.path

    /** Starts reading frames; false when there is no camera to read. */
    @Synchronized
    fun start(): Boolean {
        if (process?.isAlive == true) return true
        val dev = device() ?: return false
        val started = runCatching {
            ProcessBuilder("ffmpeg", "-loglevel", "quiet", "-f", "v4l2", "-i", dev, "-f", "mjpeg", "-q:v", "5", "-")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
        }.getOrNull() ?: return false
        process = started
        Thread({ readFrames(started.inputStream) }, "camera-frames").apply { isDaemon = true }.start()
        return true
    }

    /** The newest JPEG frame, or null before the first one (or with no camera). */
    fun frameBytes(): ByteArray? = latest

    @Synchronized
    fun stop() {
        process?.destroy()
        process = null
        latest = null
    }

    /** Splits the MJPEG stream at each JPEG's end marker (FF D9). */
    private fun readFrames(input: InputStream) {
        val frame = ByteArrayOutputStream()
        var previous = -1
        runCatching {
            while (true) {
                val b = input.read()
                if (b < 0) break
                frame.write(b)
                if (previous == 0xFF && b == 0xD9) {
                    latest = frame.toByteArray()
                    frame.reset()
                }
                previous = b
            }
        }
    }
}
