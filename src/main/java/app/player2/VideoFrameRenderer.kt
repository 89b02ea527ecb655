/*
 * Acts as VLC's buffer-format and render callbacks. getBufferFormat takes its output size from
 * RenderSizing.fit and asks for RV32 frames. display copies each frame from the native buffer into
 * a reused byte array, wraps it as a Skia raster image and writes it to Compose state, so readers
 * of currentFrame see each new frame. The lock, unlock and allocation hooks do nothing. When
 * saral.videoPerf is set, it also prints the frame rate and average handling time about every five
 * seconds.
 */
package app.player2

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormat
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormatCallback
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.RenderCallback
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.format.RV32BufferFormat
import java.nio.ByteBuffer

/**
 * Receives VLC video frames into memory and publishes each one as a
 * Compose image for drawing.
 */
internal class VideoFrameRenderer : BufferFormatCallback, RenderCallback {

    /**
     * Compose state, so reading currentFrame from composition picks up every frame published by
     * display.
     */
    private val frameState = mutableStateOf<ImageBitmap?>(null)

    /** Latest decoded frame to draw (null until the first frame arrives). */
    val currentFrame: ImageBitmap? get() = frameState.value

    /** Reused conversion buffer; only the single display callback touches it. */
    private var pixelBuffer: ByteArray? = null

    /** Log frame rate and per-frame handling time when -Dsaral.videoPerf is set. */
    private val perfEnabled = System.getProperty("saral.videoPerf") != null
    /**
     * Counters for the current perf window. They are reset each time the window is reported.
     */
    private var frameCount = 0
    private var frameTimeNanos = 0L
    private var windowStartNanos = System.nanoTime()

    private fun publishFrame(frame: ImageBitmap?) {
        frameState.value = frame
    }

    override fun getBufferFormat(sourceWidth: Int, sourceHeight: Int): BufferFormat {
        val (width, height) = RenderSizing.fit(sourceWidth, sourceHeight)
        println("[VideoRender] source ${sourceWidth}x${sourceHeight} → rendering ${width}x${height}")
        // RV32 uses four bytes per pixel, which display relies on when sizing its copy.
        return RV32BufferFormat(width, height)
    }

    override fun allocatedBuffers(buffers: Array<ByteBuffer>) = Unit

    override fun newFormatSize(bufferWidth: Int, bufferHeight: Int, displayWidth: Int, displayHeight: Int) = Unit

    override fun lock(mediaPlayer: MediaPlayer?) = Unit

    override fun unlock(mediaPlayer: MediaPlayer?) = Unit

    override fun display(
        mediaPlayer: MediaPlayer?,
        nativeBuffers: Array<ByteBuffer>,
        bufferFormat: BufferFormat,
        displayWidth: Int,
        displayHeight: Int
    ) {
        val perfStart = if (perfEnabled) System.nanoTime() else 0L
        val data = nativeBuffers[0]
        // rewind starts the read at the buffer's beginning, so each call copies the whole frame.
        data.rewind()
        val width = bufferFormat.width
        val height = bufferFormat.height
        // Example: a 1280x720 frame needs 1280*720*4 = 3,686,400 bytes. The array is reallocated
        // only when this size changes.
        val size = width * height * 4
        val buffer = pixelBuffer?.takeIf { it.size == size }
            ?: ByteArray(size).also { pixelBuffer = it }
        data.get(buffer)

        // Bytes are read as BGRA with alpha treated as opaque. The row stride is width * 4, with
        // no padding.
        val info = ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.OPAQUE)
        publishFrame(Image.makeRaster(info, buffer, width * 4).toComposeImageBitmap())

        if (perfEnabled) {
            frameCount++
            frameTimeNanos += System.nanoTime() - perfStart
            val windowNanos = System.nanoTime() - windowStartNanos
            // Example: 150 frames in a 5.0 s window report 30.0 fps, and 300 ms of total handling
            // reports 2.00 ms per frame.
            if (windowNanos >= 5_000_000_000L) {
                val fps = frameCount * 1_000_000_000.0 / windowNanos
                val avgMs = frameTimeNanos / 1_000_000.0 / frameCount
                println("[VideoPerf] ${"%.1f".format(fps)} fps, ${"%.2f".format(avgMs)} ms per frame handling (${width}x${height})")
                frameCount = 0
                frameTimeNanos = 0L
                windowStartNanos = System.nanoTime()
            }
        }
    }
}
