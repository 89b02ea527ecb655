package app.zoom

import Z.bE
import az.k_2

class ZoomState {
    private val scaleState = bE.a(1f)
    private val offsetXState = bE.a(0f)
    private val offsetYState = bE.a(0f)
    private val contentSizeState = bE.a(k_2.f(k_2.a.a()))
    private val viewportSizeState = bE.a(k_2.f(k_2.a.a()))
    private val isScrollingState = bE.a(false)

    var scale: Float
        get() = scaleState.b()
        private set(value) {
            scaleState.a(value)
        }
    var offsetX: Float
        get() = offsetXState.b()
        private set(value) {
            offsetXState.a(value)
        }
    var offsetY: Float
        get() = offsetYState.b()
        private set(value) {
            offsetYState.a(value)
        }

    // Sizes are packed: width in the upper 32 bits, height in the lower 32 bits.
    var contentSize: Long
        get() = contentSizeState.b().a()
        private set(value) {
            contentSizeState.a(k_2.f(value))
        }
    var viewportSize: Long
        get() = viewportSizeState.b().a()
        private set(value) {
            viewportSizeState.a(k_2.f(value))
        }
    var isScrolling: Boolean
        get() = isScrollingState.b()
        private set(value) {
            isScrollingState.a(value)
        }

    private var initialized = false

    fun setSizes(content: Long, viewport: Long) {
        contentSize = content
        viewportSize = viewport
        // Centring runs once, on the first call where neither size equals k_2.a.a(). Later calls
        // only clamp.
        if (!initialized && !k_2.a(content, k_2.a.a()) && !k_2.a(viewport, k_2.a.a())) {
            initialized = true
            // Centres horizontally. For content width 1000, viewport width 600 and scale 1,
            // offsetX is 200.
            offsetX = (Float.fromBits((content shr 32).toInt()) - Float.fromBits((viewport shr 32).toInt()) * scale) / 2f
            offsetY = 0f
        }
        clampOffsets()
    }

    fun beginScroll() {
        isScrolling = true
    }

    fun scrollBy(dx: Float, dy: Float) {
        offsetX += dx
        offsetY += dy
        clampOffsets()
    }

    fun zoomAt(focus: Long, factor: Float) {
        if (factor == 1f) return
        // The ratio uses the clamped scale, so the focus point stays fixed at the limits too. From
        // scale 4, factor 2 gives 5, so the ratio is 1.25.
        val newScale = (scale * factor).coerceIn(1f, 5f)
        val ratio = newScale / scale
        // Keeps the focus point in place: f - (f - offset) * ratio. For f=100, offset 0 and ratio
        // 2, the offset becomes -100.
        offsetX = Float.fromBits((focus shr 32).toInt()) - (Float.fromBits((focus shr 32).toInt()) - offsetX) * ratio
        offsetY = Float.fromBits((focus and 0xffffffffL).toInt()) - (Float.fromBits((focus and 0xffffffffL).toInt()) - offsetY) * ratio
        scale = newScale
        clampOffsets()
    }

    fun scrollToFraction(fraction: Float) {
        val overflow = verticalOverflow()
        // Offsets run from 0 down to -overflow. Fraction 0.5 with overflow 400 gives -200.
        offsetY = -fraction.coerceIn(0f, 1f) * overflow
        clampOffsets()
    }

    fun getScrollProgress(): Float {
        val overflow = verticalOverflow()
        // Returns 0 when there is no overflow, which also avoids dividing by zero.
        return if (overflow <= 0f) 0f else (-offsetY / overflow).coerceIn(0f, 1f)
    }

    fun getHorizontalProgress(): Float {
        val visibleHeight = Float.fromBits((viewportSize and 0xffffffffL).toInt()) * scale
        // A visible height of zero or less returns 1 rather than dividing.
        if (visibleHeight <= 0f) return 1f
        return (Float.fromBits((contentSize and 0xffffffffL).toInt()) / visibleHeight).coerceIn(0f, 1f)
    }

    private fun verticalOverflow(): Float {
        val visibleHeight = Float.fromBits((viewportSize and 0xffffffffL).toInt()) * scale
        val contentHeight = Float.fromBits((contentSize and 0xffffffffL).toInt())
        return (visibleHeight - contentHeight).coerceAtLeast(0f)
    }

    private fun clampOffsets() {
        val visibleWidth = Float.fromBits((viewportSize shr 32).toInt()) * scale
        val visibleHeight = Float.fromBits((viewportSize and 0xffffffffL).toInt()) * scale
        // The range always includes 0, whichever sign content minus visible has. Content 1000 with
        // visible 1200 allows [-200, 0].
        val minX = minOf(0f, Float.fromBits((contentSize shr 32).toInt()) - visibleWidth)
        val maxX = maxOf(0f, Float.fromBits((contentSize shr 32).toInt()) - visibleWidth)
        offsetX = offsetX.coerceIn(minX, maxX)
        val minY = minOf(0f, Float.fromBits((contentSize and 0xffffffffL).toInt()) - visibleHeight)
        val maxY = maxOf(0f, Float.fromBits((contentSize and 0xffffffffL).toInt()) - visibleHeight)
        offsetY = offsetY.coerceIn(minY, maxY)
    }

    companion object
}
