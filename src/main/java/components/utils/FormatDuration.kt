package components.utils

/** A duration in seconds as a clock: "21:00", or "1:02:05" from an hour up; the text itself if not a number. */
fun formatDuration(seconds: String): String {
    val total = seconds.toLongOrNull() ?: return seconds
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
