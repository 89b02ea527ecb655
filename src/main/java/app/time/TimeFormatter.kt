package app.time

/** Formats a countdown for the OTP form. */
object TimeFormatter {

    /** [seconds] as a whole number of seconds, shown as m:ss; anything else is shown as given. */
    fun format(seconds: String): String {
        val total = seconds.toLongOrNull() ?: return seconds
        return "%d:%02d".format(total / 60, total % 60)
    }

    fun format(seconds: Int): String = format(seconds.toString())
}
