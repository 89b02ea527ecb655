/*
 * Holds the zoom scale and content offset for content shown in a viewport, as Compose state so
 * that readers recompose when a value changes. setSizes centres the content once and clamps on
 * every call. scrollBy, zoomAt and scrollToFraction move the view, and each ends in clampOffsets,
 * so the offsets stay in bounds for the current sizes and scale. The progress getters turn the
 * vertical offset and the height ratio into values from 0 to 1. isScrolling is set by beginScroll,
 * cleared by cancelAnimations and read by the gesture handler.
 */
package app.zoom

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

class ZoomState {
    private val scaleState = mutableStateOf(1f)
    private val offsetXState = mutableStateOf(0f)
    private val offsetYState = mutableStateOf(0f)
    private val viewportSizeState = mutableStateOf(Size.Zero)
    private val contentSizeState = mutableStateOf(Size.Zero)
    private val isScrollingState = mutableStateOf(false)

    var scale: Float
        get() = scaleState.value
        private set(value) {
            scaleState.value = value
        }
    var offsetX: Float
        get() = offsetXState.value
        private set(value) {
            offsetXState.value = value
        }
    var offsetY: Float
        get() = offsetYState.value
        private set(value) {
            offsetYState.value = value
        }

    var viewportSize: Size
        get() = viewportSizeState.value
        private set(value) {
            viewportSizeState.value = value
        }
    var contentSize: Size
        get() = contentSizeState.value
        private set(value) {
            contentSizeState.value = value
        }
    var isScrolling: Boolean
        get() = isScrollingState.value
        private set(value) {
            isScrollingState.value = value
        }

    /**
     * Never reset, so later size changes do not centre the content again.
     */
    private var initialized = false

    fun setSizes(viewport: Size, content: Size) {
        viewportSize = viewport
        contentSize = content
        // Centring runs once, on the first call where neither size is Size.Zero. Later calls
        // only clamp.
        if (!initialized && content != Size.Zero && viewport != Size.Zero) {
            initialized = true
            // Centres horizontally. For viewport width 1000, content width 600 and scale 1,
            // offsetX is 200.
            offsetX = (viewport.width - content.width * scale) / 2f
            // An offsetY of 0 puts the top of the content at the top of the viewport.
            offsetY = 0f
        }
        clampOffsets()
    }

    /** A stroke starting ends the scroll under way (there is no animated zoom or pan to stop). */
    fun cancelAnimations() {
        isScrolling = false
    }

    fun beginScroll() {
        isScrolling = true
    }

    /**
     * Movement past the bounds is dropped by the clamp, so a drag at an edge has no effect.
     */
    fun scrollBy(dx: Float, dy: Float) {
        offsetX += dx
        offsetY += dy
        clampOffsets()
    }

    fun zoomAt(focus: Offset, factor: Float) {
        if (factor == 1f) return
        // Scale stays between 1 and 5. For scale 4 and factor 1.5, 6 is coerced to 5 and ratio
        // becomes 1.25.
        val newScale = (scale * factor).coerceIn(1f, 5f)
        val ratio = newScale / scale
        // Keeps the content point under focus in place. With focus.x 100, offsetX 0 and ratio 2,
        // offsetX becomes -100.
        offsetX = focus.x - (focus.x - offsetX) * ratio
        offsetY = focus.y - (focus.y - offsetY) * ratio
        scale = newScale
        clampOffsets()
    }

    fun scrollToFraction(fraction: Float) {
        val overflow = verticalOverflow()
        // The offset is negative because scrolling down moves content up. For fraction 0.5 and
        // overflow 400, offsetY is -200.
        offsetY = -fraction.coerceIn(0f, 1f) * overflow
        clampOffsets()
    }

    fun getScrollProgress(): Float {
        val overflow = verticalOverflow()
        // This is the inverse of scrollToFraction. For offsetY -200 and overflow 400 it returns
        // 0.5, and it returns 0 when the content fits.
        return if (overflow <= 0f) 0f else (-offsetY / overflow).coerceIn(0f, 1f)
    }

    /**
     * Returns the share of the scaled content height that the viewport shows. For viewport 800 and
     * content 1600 at scale 1 it returns 0.5, and for empty content it returns 1.
     */
    fun getHorizontalProgress(): Float {
        val visibleHeight = contentSize.height * scale
        if (visibleHeight <= 0f) return 1f
        return (viewportSize.height / visibleHeight).coerceIn(0f, 1f)
    }

    /**
     * Returns 0 when the scaled content is no taller than the viewport.
     */
    private fun verticalOverflow(): Float {
        val visibleHeight = contentSize.height * scale
        val viewportHeight = viewportSize.height
        return (visibleHeight - viewportHeight).coerceAtLeast(0f)
    }

    /**
     * Reads the current scale, so it must run after scale changes, as zoomAt does.
     */
    private fun clampOffsets() {
        val visibleWidth = contentSize.width * scale
        val visibleHeight = contentSize.height * scale
        // The range always includes 0, whichever sign viewport minus visible has. Viewport 1000
        // with visible 1200 allows [-200, 0].
        val minX = minOf(0f, viewportSize.width - visibleWidth)
        val maxX = maxOf(0f, viewportSize.width - visibleWidth)
        // When the content is narrower than the viewport, the range is [0, gap], so the content
        // may sit anywhere inside the viewport.
        offsetX = offsetX.coerceIn(minX, maxX)
        val minY = minOf(0f, viewportSize.height - visibleHeight)
        val maxY = maxOf(0f, viewportSize.height - visibleHeight)
        offsetY = offsetY.coerceIn(minY, maxY)
    }

    companion object
}
