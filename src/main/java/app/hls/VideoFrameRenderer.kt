/*
 * Receives decoded frames from vlcj callbacks and republishes each one as a Compose ImageBitmap
 * through snapshot state, so readers of frame see every new frame. getBufferFormat takes the RV32
 * output size from RenderTierSelector. display then copies the native buffer into a byte array and
 * wraps it in a Skia raster image. Optional timing, turned on by a system property, prints the
 * frame rate and handling cost about every five seconds.
 */
package app.hls

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.nio.ByteBuffer
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormat
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormatCallback
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.RenderCallback
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.format.RV32BufferFormat

class VideoFrameRenderer : BufferFormatCallback, RenderCallback {
    private val frameState = mutableStateOf<ImageBitmap?>(null)
    val frame: ImageBitmap? get() = frameState.value

    /**
     * Reused across frames while the frame size matches, and reallocated when the buffer format
     * size changes.
     */
    private var pixels: ByteArray? = null

    // Lightweight perf instrumentation, enabled when the videoPerf system property is set
    private val perfEnabled = System.getProperty("saral.videoPerf") != null
    private var frameCount = 0
    private var handleNanos = 0L
    private var windowStart = System.nanoTime()

    override fun getBufferFormat(sourceWidth: Int, sourceHeight: Int): BufferFormat {
        val (targetWidth, targetHeight) = RenderTierSelector.scaleToFit(sourceWidth, sourceHeight)
        println("[VideoRender] source ${sourceWidth}x${sourceHeight} → rendering ${targetWidth}x${targetHeight}")
        return RV32BufferFormat(targetWidth, targetHeight)
    }

    override fun allocatedBuffers(buffers: Array<ByteBuffer>) {}

    override fun display(mediaPlayer: MediaPlayer?, nativeBuffers: Array<out ByteBuffer>, bufferFormat: BufferFormat) {
        // The clock is read only when timing is on.
        val t0 = if (perfEnabled) System.nanoTime() else 0L

        val nativeBuffer = nativeBuffers[0]
        // Resets the position to zero so get copies the whole frame from the start.
        nativeBuffer.rewind()

        val width = bufferFormat.width
        val height = bufferFormat.height
        // RV32 uses four bytes per pixel, so 1280x720 needs 3,686,400 bytes.
        val size = width * height * 4

        val arr = pixels?.takeIf { it.size == size } ?: ByteArray(size).also { pixels = it }
        nativeBuffer.get(arr)

        // The bytes are read as BGRA with alpha ignored, and the row stride is width times four.
        val colorInfo = ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.OPAQUE)
        frameState.value = Image.makeRaster(colorInfo, arr, width * 4).toComposeImageBitmap()

        if (perfEnabled) {
            frameCount++
            handleNanos += System.nanoTime() - t0
            val windowElapsed = System.nanoTime() - windowStart
            if (windowElapsed >= 5_000_000_000L) { // 5 second window
                // Example: 150 frames over a 5,000,000,000 ns window give 30.0 fps. avgMs divides
                // the summed handling time, in milliseconds, by the frame count.
                val fps = frameCount * 1_000_000_000.0 / windowElapsed
                val avgMs = (handleNanos / 1_000_000.0) / frameCount
                println("[VideoPerf] ${"%.1f".format(fps)} fps, ${"%.2f".format(avgMs)} ms per frame handling (${width}x${height})")
                frameCount = 0
                handleNanos = 0L
                windowStart = System.nanoTime()
            }
        }
    }
}
