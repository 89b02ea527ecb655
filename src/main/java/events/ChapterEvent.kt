package events

/**
 * What a dashboard or profile event asks the screen to do (see DashboardEventCollector), or a
 * video viewer's (see app.videoviewer's ObserveEventsLambda and AnswerEventsEffect).
 */
enum class ChapterEventKind {
    COURSE, LESSON, LEAVE_MEETING, EXTERNAL_URL, LINK, CATEGORY, OTHER, VIDEO, NOTE, EXTERNAL_ITEM, ACCOUNT_DELETED,
    OPEN_ITEM, BOOKMARK_UPDATE, SELECT_ITEM, SELECT_ID, SELECT_PAIR, CLOSE
}

/** One-off events a view model sends to its screen. */
sealed class ChapterEvent {
    /** Opens something named by one value (an id, a URL, a name). */
    data class CourseSelectedEvent(val kind: ChapterEventKind, val target: String?) : ChapterEvent()

    /** Opens something described by several values ("id", "title", "url", "desc"). */
    data class ChapterEventPayload(val kind: ChapterEventKind, val params: Map<String, String>) : ChapterEvent() {
        /** The video viewers' handlers read the values under this name. */
        val data: Map<String, String> get() = params
    }

    /** Closes the screen. */
    data object ClosedEvent : ChapterEvent()
}
