package app.reels

/**
 * Layout and tap-zone math for reels.
 */
object ReelSizing {
    /**
     * Maps a horizontal tap [position] to a zone of a surface [width] pixels
     * wide: the left third, the right third or the middle.
     */
    fun zoneOf(position: Float, width: Float): MouseButton =
        if (width <= 0f) {
            // A zero or negative width has no thirds, so every tap counts as the middle.
            MouseButton.MIDDLE
        } else if (position < width / 3f) {
            MouseButton.LEFT
        } else if (position > width * 2f / 3f) {
            MouseButton.RIGHT
        } else {
            // Positions exactly on a third boundary also land here.
            MouseButton.MIDDLE
        }

    /**
     * Fits a [width]x[height] area against [aspectRatio] (width / height).
     * An area up to 15% wider than [aspectRatio] keeps its size; a wider one
     * is narrowed to [aspectRatio] at full height. Degenerate sizes collapse
     * to zero.
     */
    fun fitSize(
        width: Float,
        height: Float,
        aspectRatio: Float,
    ): ReelSize {
        if (width <= 0f || height <= 0f) return ReelSize(0f, 0f)
        val videoRatio = width / height
        val maxRatio = 1.15f

        // At aspectRatio 0.5625 the limit is 0.647: 640x1000 keeps its size, while 1000x1000
        // becomes 562.5x1000.
        return if (videoRatio <= aspectRatio * maxRatio) {
            ReelSize(width, height)
        } else {
            ReelSize(height * aspectRatio, height)
        }
    }

    /**
     * Clamps [size] to a [ratioWidth]x[ratioHeight] rectangle fully fit inside
     * it (never overflowing either dimension). Degenerate [size]s collapse to
     * zero; a degenerate [ratioWidth]/[ratioHeight] falls back to a 9:16
     * rectangle.
     */
    fun fitToRatio(
        size: ReelSize,
        ratioWidth: Int,
        ratioHeight: Int,
    ): ReelSize {
        if (size.width <= 0f || size.height <= 0f) return ReelSize(0f, 0f)
        val rw = if (ratioWidth > 0 && ratioHeight > 0) ratioWidth.toFloat() else 9f
        val rh = if (ratioWidth > 0 && ratioHeight > 0) ratioHeight.toFloat() else 16f
        // The smaller scale keeps both sides inside: 1080x1080 at 9:16 scales by 67.5 to
        // 607.5x1080.
        val scale = minOf(size.width / rw, size.height / rh)

        return ReelSize(rw * scale, rh * scale)
    }

    /**
     * Picks the next page index after a drag settles: a reported index that
     * differs from [currentPage] wins; otherwise the [settledOffset] direction
     * decides between the previous and the next page.
     */
    fun nextIndex(
        currentPage: Int,
        reportedNextIndex: Int,
        settledOffset: Float,
    ): Int =
        when {
            reportedNextIndex > currentPage -> reportedNextIndex
            reportedNextIndex < currentPage -> reportedNextIndex
            // Only an offset below -0.02 goes back a page; an offset of zero or any positive
            // offset moves forward.
            settledOffset < -0.02f -> currentPage - 1
            else -> currentPage + 1
        }
}
