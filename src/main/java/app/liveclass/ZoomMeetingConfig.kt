/*
 * Carries the credentials and user details for ZoomMeetingLauncher.join; reservationId may be
 * null.
 */
package app.liveclass

data class ZoomMeetingConfig(
    val jwt: String,
    val meetingNumber: String,
    val password: String,
    val userId: String,
    val email: String,
    val name: String,
    val phone: String,
    val reservationId: String?,
)
