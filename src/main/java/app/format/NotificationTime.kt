package app.format

import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * A notification's time ("2026-12-16T09:30:00Z") as the sheet shows it: "Just now", "5 min ago",
 * "3 h ago", else the day ("12 Dec 2026, 09:30" in the user's zone); empty when there is none or it
 * is not a time.
 */
fun formatNotificationTime(time: String?, now: Instant = Instant.now()): String {
    val at = time?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: return ""
    val ago = Duration.between(at, now)
    return when {
        ago.isNegative || ago.toMinutes() < 1 -> "Just now"
        ago.toMinutes() < 60 -> "${ago.toMinutes()} min ago"
        ago.toHours() < 24 -> "${ago.toHours()} h ago"
        else -> DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.US).withZone(ZoneId.systemDefault()).format(at)
    }
}
