package app.videoviewer

import com.selvario.models.VideoChapterItem
import kotlinx.serialization.Serializable

/** A lesson video with the other items of its chapter, as the server sends it. */
@Serializable
data class VideoLesson(
    val id: String,
    val title: String,
    val url: String,
    val instructorId: String? = null,
    val instructorName: String? = null,
    val durationMs: Long = 0L,
    /** Where the user stopped last time. */
    val positionMs: Long = 0L,
    val chapterTitle: String? = null,
    val courseName: String? = null,
    val items: List<ChapterEntry> = emptyList(),
    /** The chapters inside the video, by their start. */
    val chapters: List<VideoChapterItem> = emptyList(),
    /** The base64url AES-128 key of an encrypted HLS video, as the player is handed it. */
    val keyUri: String? = null,
    /** The files the video downloads as, one a quality. */
    val qualities: List<app.hls.QualityOption> = emptyList(),
)

/** One item of a chapter: a VIDEO, a PDF or a TEST. */
@Serializable
data class ChapterEntry(
    val id: String,
    val type: String,
    val title: String,
    val url: String? = null,
    val testId: String? = null,
    val categoryId: String? = null,
    val endDateTime: String? = null,
    val durationMs: Long = 0L,
    val isWatched: Boolean = false,
    val isFree: Boolean? = null,
    val childCount: Int? = null,
    val asset: ChapterAsset? = null,
) {
    /** A heading holds the items listed after it. */
    val hasChildren: Boolean get() = type.equals("heading", ignoreCase = true)

    /** The length in seconds, or null when unknown. */
    val duration: Long? get() = durationMs.takeIf { it > 0 }?.div(1000)
}

/** What a chapter item's file holds, as the chapter rows show it. */
@Serializable
data class ChapterAsset(val pageCount: Int? = null)

/** The order comments are listed in; [key] is the server's name for it. */
enum class CommentSort(val key: String, val label: String) {
    NEWEST("newest", "Newest"),
    TOP("top", "Top"),
}

@Serializable
data class CommentModel(
    val id: String,
    val author: String,
    val text: String,
    val likes: Int = 0,
    val liked: Boolean = false,
    val createdAt: String? = null,
    val parentId: String? = null,
    val replyCount: Int = 0,
    /** The newest reply, shown under a comment in the list. */
    val reply: CommentModel? = null,
) {
    /** The comment itself, as the list rows read it. */
    val comment: CommentModel get() = this
}

@Serializable
data class CommentPage(
    val comments: List<CommentModel> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
)

@Serializable
data class WatchPosition(@kotlinx.serialization.EncodeDefault val positionMs: Long = 0L)

/** The actions offered under a viewer's video. */
enum class VideoActionType { DOWNLOAD }

/** One action under a viewer's video, with its label. */
data class VideoActionItem(val action: VideoActionType, val title: String)

/**
 * What a tap in the offline viewer asks the navigation to open (the lesson and solution viewers
 * send events.ChapterEvent, which ObserveEventsLambda and AnswerEventsEffect route).
 */
sealed interface VideoViewerEvent {
    data class OpenVideo(val url: String, val title: String) : VideoViewerEvent
}
