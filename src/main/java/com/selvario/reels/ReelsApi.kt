/*
 * Maps the reels feed, likes, saves, watch reports and comments to server calls, each wrapped by
 * call into an EnrollResult. Each toggle uses one path for both directions: POST turns a like or
 * save on and DELETE turns it off. The typed answer is the changed reel or comment.
 */
package com.selvario.reels

import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import network.EnrollResult

/** The reels calls to the institute's server, through the app's client. */
class ReelsApi(private val client: HttpClient) {

    /**
     * A page of the feed: [feed] narrows it to a course's or topic's reels, [activity] to the user's
     * own ("liked", "watched"); [startId] puts that reel first.
     */
    suspend fun feed(feed: String?, activity: String?, startId: String?, cursor: String?): EnrollResult<ReelPage> = call {
        // Each parameter is sent only when it is non-null, so a call with all nulls asks for the
        // plain feed from its start.
        client.get("api/reels") {
            if (feed != null) parameter("feed", feed)
            if (activity != null) parameter("activity", activity)
            if (startId != null) parameter("start", startId)
            if (cursor != null) parameter("cursor", cursor)
        }
    }

    suspend fun saved(): EnrollResult<ReelPage> = call { client.get("api/reels/saved") }

    suspend fun like(reelId: String, on: Boolean): EnrollResult<Reel> = call {
        if (on) client.post("api/reels/$reelId/like") else client.delete("api/reels/$reelId/like")
    }

    suspend fun save(reelId: String, on: Boolean): EnrollResult<Reel> = call {
        if (on) client.post("api/reels/$reelId/save") else client.delete("api/reels/$reelId/save")
    }

    /** Reports how long the reel was watched, and whether to its end. */
    suspend fun watched(reelId: String, elapsedMs: Long, completed: Boolean): EnrollResult<Reel> = call {
        client.post("api/reels/$reelId/watch") {
            contentType(ContentType.Application.Json)
            // The body is the JSON form of WatchReport, with the elapsed milliseconds and the
            // completed flag.
            setBody(WatchReport(elapsedMs, completed))
        }
    }

    suspend fun comments(reelId: String): EnrollResult<ReelComments> = call { client.get("api/reels/$reelId/comments") }

    suspend fun postComment(reelId: String, text: String, parentId: String?): EnrollResult<ReelComment> = call {
        client.post("api/reels/$reelId/comments") {
            contentType(ContentType.Application.Json)
            // parentId is left out for a top-level comment. When it is present, the server
            // receives the comment as a reply.
            setBody(buildMap { put("text", text); if (parentId != null) put("parentId", parentId) })
        }
    }

    suspend fun likeComment(commentId: String, on: Boolean): EnrollResult<ReelComment> = call {
        if (on) client.post("api/reels/comments/$commentId/like") else client.delete("api/reels/comments/$commentId/like")
    }

    /**
     * Unlike the other comment calls, the answer is typed as a comments list rather than one
     * comment.
     */
    suspend fun deleteComment(commentId: String): EnrollResult<ReelComments> = call {
        client.delete("api/reels/comments/$commentId")
    }
}
