/*
 * Handles each emitted SegmentDownloader state in one of two ways. It either clears view-model
 * state and may pass a deep link to uriHandler, or it starts a Zoom meeting built from the state's
 * credentials. The meeting callbacks feed back into ChapterBookmarkViewModel.
 */
package app.dashboard

import app.player2.ChatStoreProvider
import app.zoom.ZoomMeetingConfig
import app.zoom.ZoomMeetingManager
import app.zoom.isValidMeetingId
import aU.aV
import iS.h

internal class StateCollector(
    private val viewModel: ChapterBookmarkViewModel,
    private val uriHandler: aV
) : h<SegmentDownloader> {

    override suspend fun emit(value: SegmentDownloader) = collectState(value)

    private fun collectState(state: SegmentDownloader) {
        // A locked state, or any state while ChatStoreProvider is active, never starts a meeting;
        // the early return enforces this.
        if (state.isLocked || ChatStoreProvider.isActive()) {
            viewModel.resetState()
            val deepLink = state.deepLink
            // The link is skipped only when chat is active and the link is a valid meeting id. For
            // example, a locked state with chat inactive passes any non-null link on.
            if (deepLink != null && (!ChatStoreProvider.isActive() || !isValidMeetingId(deepLink))) {
                try {
                    uriHandler.a(deepLink)
                } catch (e: Exception) {
                }
            }
            return
        }
        // A started meeting's value becomes the selected item, and token regeneration sets the
        // enabled flag. A failure only clears that flag. An ended meeting clears it, resets state
        // and shows the error.
        ZoomMeetingManager.startMeeting(
            config = ZoomMeetingConfig(
                jwt = state.jwt,
                meetingNumber = state.meetingNumber,
                meetingPassword = state.password,
                userId = state.userId,
                userEmail = state.email,
                displayName = state.name,
                phone = state.phone,
                reservationId = state.reservationId
            ),
            onMeetingStarted = { h ->
                viewModel.setSelectedItem(h)
            },
            onRegenerateToken = { regenerate ->
                viewModel.setEnabled(regenerate)
            },
            onMeetingFailed = { error ->
                viewModel.setEnabled(false)
            },
            onMeetingEnded = { error ->
                viewModel.setEnabled(false)
                viewModel.resetState()
                viewModel.showError(error)
            }
        )
    }
}
