/*
 * Saves and restores a playback resume position through FloatPrefs. saveResumePosition writes a
 * position only when it is above zero and before an end threshold that depends on the length.
 * takeResumePosition hands back a pending position once and writes 0f under the source key, so the
 * position is not reused.
 */
package app.hls

import app.platform.PlayerConfig
import app.player.PlayerViewModel
import java.time.Duration

fun saveResumePosition(viewModel: PlayerViewModel, resumeKey: String) {
    // save the current progress as the resume position unless it is near the end
    val progress = viewModel.bufferedProgress
    val total = viewModel.progress
    // With a total of 4000 (at least 3600), the threshold is 95%, so 3900 is not saved because it
    // is above 3800. Totals over 60 use 90% and all others use 85%.
    val progressPercentage: Double = if (total >= Duration.ofHours(1).toSeconds()) .95
    else if (total > Duration.ofMinutes(1).toSeconds()) .9
    else .85
    if (progress > 0 && progress < (total * progressPercentage)) {
        FloatPrefs.getInstance().putFloat(resumeKey, progress)
    }
}

fun takeResumePosition(
    mediaPlayer: PlayerViewModel, mediaMetadata: PlayerConfig
): Float? {
    if (mediaPlayer.progress > .0f && !mediaMetadata.isLive()) {
        // A non-null fixedAspectRatio wins and is cleared. Otherwise the stored value is read only
        // when canResume holds, and a stored 0f becomes null.
        if (mediaPlayer.fixedAspectRatio != null) {
            val resumePosition = mediaPlayer.fixedAspectRatio
            mediaPlayer.fixedAspectRatio = null
            // remove resume as it is no longer needed
            FloatPrefs.getInstance().putFloat(mediaPlayer.source, 0f)

            return resumePosition
        } else if (mediaMetadata.canResume()) {
            val resumePosition = FloatPrefs.getInstance().getFloat(mediaPlayer.source)
            FloatPrefs.getInstance().putFloat(mediaPlayer.source, 0f)
            if (resumePosition > .0f) return resumePosition
        }
    }
    return null
}
