package app.videoviewer

import com.selvario.models.SolutionVideoSet
import com.selvario.models.TestAnswerPage
import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.contentLength
import io.ktor.utils.io.readAvailable
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import network.EnrollResult

/** The video viewers' calls to the institute's server, through the app's client. */
class VideoViewerApi(private val client: HttpClient) {

    /** The lesson whose video is at [videoUrl], with its chapter. */
    suspend fun lesson(videoUrl: String): EnrollResult<VideoLesson> = call {
        client.get("api/videos/lesson") { parameter("url", videoUrl) }
    }

    suspend fun saveProgress(videoId: String, positionMs: Long): EnrollResult<WatchPosition> = call {
        client.post("api/videos/$videoId/progress") {
            contentType(ContentType.Application.Json)
            setBody(WatchPosition(positionMs))
        }
    }

    /** A page of a video's comments, or of one comment's replies when [parentId] is set. */
    suspend fun comments(videoId: String, sort: CommentSort, page: Int, parentId: String? = null): EnrollResult<CommentPage> = call {
        client.get("api/videos/$videoId/comments") {
            parameter("sort", sort.key)
            parameter("page", page)
            if (parentId != null) parameter("parentId", parentId)
        }
    }

    suspend fun postComment(videoId: String, text: String, parentId: String?): EnrollResult<CommentModel> = call {
        client.post("api/videos/$videoId/comments") {
            contentType(ContentType.Application.Json)
            setBody(buildMap { put("text", text); if (parentId != null) put("parentId", parentId) })
        }
    }

    /** Likes the comment, or takes the like back when [like] is false. */
    suspend fun likeComment(commentId: String, like: Boolean): EnrollResult<CommentModel> = call {
        if (like) client.post("api/comments/$commentId/like") else client.delete("api/comments/$commentId/like")
    }

    /** Reports a comment; the server lists it no more for this user. */
    suspend fun reportComment(commentId: String): EnrollResult<kotlinx.serialization.json.JsonObject> = call {
        client.post("api/comments/$commentId/report")
    }

    /** The user's bookmarks in a video, by time. */
    suspend fun bookmarks(videoId: String): EnrollResult<BookmarkList> = call { client.get("api/videos/$videoId/bookmarks") }

    suspend fun addBookmark(videoId: String, seconds: Long): EnrollResult<BookmarkDetail> = call {
        client.post("api/videos/$videoId/bookmarks") {
            contentType(ContentType.Application.Json)
            setBody(BookmarkDetail(seconds = seconds))
        }
    }

    /** Sets the bookmark's note; a blank [text] takes it away. */
    suspend fun saveNote(bookmarkId: String, text: String): EnrollResult<BookmarkDetail> = call {
        client.post("api/bookmarks/$bookmarkId/note") {
            contentType(ContentType.Application.Json)
            setBody(mapOf("text" to text))
        }
    }

    suspend fun deleteBookmark(bookmarkId: String): EnrollResult<kotlinx.serialization.json.JsonObject> = call {
        client.delete("api/bookmarks/$bookmarkId")
    }

    suspend fun solutionVideos(solutionId: String): EnrollResult<SolutionVideoSet> = call {
        client.get("api/solutions/$solutionId/videos")
    }

    suspend fun answers(solutionId: String, page: Int): EnrollResult<TestAnswerPage> = call {
        client.get("api/solutions/$solutionId/answers") { parameter("page", page) }
    }

    /**
     * The bytes at [url] (relative to the server, or a full address), or null when they could not
     * be had; [onProgress] gets the share read so far, 0–100, when the server tells the length.
     */
    suspend fun fetchBytes(url: String, onProgress: (Float) -> Unit = {}): ByteArray? = try {
        client.prepareGet(url).execute { response ->
            if (!response.status.isSuccess()) return@execute null
            val total = response.contentLength() ?: 0L
            val channel = response.bodyAsChannel()
            val out = java.io.ByteArrayOutputStream()
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = channel.readAvailable(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                if (total > 0) onProgress(out.size() * 100f / total)
            }
            out.toByteArray()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
}
