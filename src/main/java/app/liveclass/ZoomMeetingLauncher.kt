/*
 * Offers join, which takes a ZoomMeetingConfig plus status, readiness, microphone and camera
 * callbacks, and leave.
 */
package app.liveclass

import com.selvario.models.MeetingStatus

object ZoomMeetingLauncher {
    fun join(
        config: ZoomMeetingConfig,
        onStatus: (MeetingStatus) -> Unit,
        onReady: (Boolean) -> Unit,
        onMicrophone: (String) -> Unit,
        onCamera: (String) -> Unit,
    ) {
    }

    fun leave() {
    }
}
