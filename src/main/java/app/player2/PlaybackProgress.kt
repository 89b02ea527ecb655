/*
 * Decides when a BottomSheet's playback position is saved through HashedPrefs and when it is
 * restored.
 */
package app.player2

import app.player.BottomSheet
import app.player.model.PlayerConfig

// Saves the position unless playback is near the end; how near depends on the duration.
internal fun saveProgressIfNeeded(sheet: BottomSheet, key: String) {
    val position = sheet.position()
    val duration = sheet.duration()
    if (position <= 0f) return

    // Example: a duration of 1800 falls in the middle band, so the item counts as finished from
    // 1620. A duration of 50 counts from 42.5, and 7200 counts from 6840.
    val markComplete = when {
        duration >= 60f * 60f -> duration * 0.95
        duration <= 60f -> duration * 0.85
        else -> duration * 0.9
    }

    if (position < markComplete) {
        HashedPrefs.getInstance().saveFloat(key, position)
    }
}

internal fun consumeSavedProgress(sheet: BottomSheet, config: PlayerConfig): Float? {
    if (sheet.duration() <= 0f || config.isLive()) return null

    // A pending position takes priority over the stored one and also zeroes the stored entry.
    val pending = sheet.pendingProgress()
    if (pending != null) {
        sheet.setPendingProgress(null)
        HashedPrefs.getInstance().saveFloat(sheet.progressKey(), 0f)
        return pending
    }

    if (!config.resumeEnabled()) return null

    val stored = HashedPrefs.getInstance().loadFloat(sheet.progressKey())
    // The entry is zeroed straight after reading, so a saved position is restored only once. A
    // stored 0f becomes null.
    HashedPrefs.getInstance().saveFloat(sheet.progressKey(), 0f)
    return stored.takeIf { it > 0f }
}
