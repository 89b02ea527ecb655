package app.reels

// Watch time and count gathered for a page until ProgressFlusher reports them.
internal class TimeAccumulator {
    /**
     * ProgressFlusher sets both back to zero after each report.
     */
    var elapsed = 0L
    var count = 0
}
