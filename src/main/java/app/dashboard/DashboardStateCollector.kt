/*
 * Reacts to each emitted TestTakingViewModel by opening its join URL outside the app or joining
 * the meeting in-app through ZoomMeetingLauncher. The external path clears the pending meeting
 * first; the in-app path builds a ZoomMeetingConfig from the value's fields and routes the
 * launcher's callbacks back to the view model.
 */
package app.dashboard

import androidx.compose.ui.platform.UriHandler
import app.hls.isDesktopPlatform
import app.liveclass.ZoomMeetingConfig
import app.liveclass.ZoomMeetingLauncher
import app.liveclass.UrlValidator
import kotlinx.coroutines.flow.FlowCollector

class DashboardStateCollector(
    private val viewModel: ChapterBookmarkViewModel,
    private val opener: UriHandler
) : FlowCollector<TestTakingViewModel> {
    override suspend fun emit(value: TestTakingViewModel) {
        // Desktop platforms always take the external path, even when opensExternally is false.
        if (value.opensExternally || isDesktopPlatform()) {
            viewModel.clearPendingMeeting()
            // A null joinUrl means nothing is opened, though the pending meeting has already been
            // cleared.
            value.joinUrl?.let { url ->
                if (!isDesktopPlatform() || !UrlValidator.isValid(url)) {
                    try {
                        // Exceptions from the opener are swallowed, so a failed open leaves only
                        // the cleared pending meeting.
                        opener.openUri(url)
                    } catch (_: Exception) {}
                }
            }
        } else {
            // For the in-app join, onMicrophone and onCamera both reset the in-progress flag.
            // onCamera also clears the pending meeting before reporting the URL.
            ZoomMeetingLauncher.join(
                config = ZoomMeetingConfig(
                    value.meetingId,
                    value.passcode,
                    value.displayName,
                    value.signature,
                    value.token,
                    value.hostName,
                    value.topic,
                    value.userId
                ),
                onStatus = { type -> viewModel.onMeetingJoined(type) },
                onReady = { isHost -> viewModel.setMeetingInProgress(isHost) },
                onMicrophone = { _ -> viewModel.setMeetingInProgress(false) },
                onCamera = { url -> viewModel.setMeetingInProgress(false); viewModel.clearPendingMeeting(); viewModel.onMeetingClosed(url) }
            )
        }
    }
}
