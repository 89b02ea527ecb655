package app.dashboard

import androidx.compose.ui.platform.UriHandler
import app.hls.MediaUtils
import app.liveclass.ZoomMeetingConfig
import app.liveclass.ZoomMeetingLauncher
import app.liveclass.UrlValidator
import kotlinx.coroutines.flow.FlowCollector

class DashboardStateCollector(
    private val viewModel: ChapterBookmarkViewModel,
    private val opener: UriHandler
) : FlowCollector<TestTakingViewModel> {
    override suspend fun emit(value: TestTakingViewModel) {
        // The external path runs when requested or on desktop. The pending meeting is cleared
        // before any URL is opened.
        if (value.opensExternally || MediaUtils.isDesktopPlatform()) {
            viewModel.clearPendingMeeting()
            value.joinUrl?.let { url ->
                if (!MediaUtils.isDesktopPlatform() || !UrlValidator.isValid(url)) {
                    try {
                        // Failures are swallowed so collection continues.
                        opener.openUri(url)
                    } catch (_: Exception) {}
                }
            }
        } else {
            // For the in-app join, onError and onClose both reset the in-progress flag. onClose
            // also clears the pending meeting before reporting the URL.
            ZoomMeetingLauncher.join(
                request = ZoomMeetingConfig(
                    value.meetingId,
                    value.passcode,
                    value.displayName,
                    value.signature,
                    value.token,
                    value.hostName,
                    value.topic,
                    value.userId
                ),
                onJoined = { type -> viewModel.onMeetingJoined(type) },
                onLeft = { isHost -> viewModel.setMeetingInProgress(isHost) },
                onError = { _ -> viewModel.setMeetingInProgress(false) },
                onClose = { url -> viewModel.setMeetingInProgress(false); viewModel.clearPendingMeeting(); viewModel.onMeetingClosed(url) }
            )
        }
    }
}
