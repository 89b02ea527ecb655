package com.selvario.models

/** How a live-class meeting joined in the app stands, as ZoomMeetingLauncher reports it. */
enum class MeetingStatus { CONNECTING, IN_MEETING, ENDED, FAILED }
