package com.selvario.reels

import kotlinx.serialization.Serializable

/** One short video of the reels feed, as the server sends it. */
@Serializable
data class Reel(
    val id: String,
    val title: String,
    val description: String? = null,
    val author: String? = null,
    val videoUrl: String,
    val posterUrl: String? = null,
    val width: Int = 9,
    val height: Int = 16,
    val durationMs: Long = 0L,
    val likes: Int = 0,
    val liked: Boolean = false,
    val saved: Boolean = false,
    val commentCount: Int = 0,
    val views: Int = 0,
    /** The course the reel advertises, when it does; [isPackage] says it is a package. */
    val courseId: String? = null,
    val isPackage: Boolean = false,
    /** A link under the reel ("Open"), when it has one. */
    val link: AppLink? = null,
)

@Serializable
data class ReelPage(
    val reels: List<Reel> = emptyList(),
    /** Where the next page starts, or null at the end of the feed. */
    val nextCursor: String? = null,
)

@Serializable
data class ReelComment(
    val id: String,
    val author: String,
    val text: String,
    val likes: Int = 0,
    val liked: Boolean = false,
    /** Only the author may delete a comment. */
    val mine: Boolean = false,
    val parentId: String? = null,
)

@Serializable
data class ReelComments(val comments: List<ReelComment> = emptyList())

@Serializable
data class WatchReport(val elapsedMs: Long, val completed: Boolean)
