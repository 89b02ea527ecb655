package com.selvario.models

import kotlinx.serialization.Serializable

/**
 * One hit of the search page (search results, quick results, recent uploads, a day's uploads).
 * [type] is VIDEO, PDF, TEST, COURSE or PACKAGE; [url] is what a video or PDF opens (a path on the
 * institute's server or a full address); [uploadedAt] is epoch milliseconds; [isLocked] marks
 * content of a course the user has not bought.
 */
@Serializable
data class SearchResultItem(
    val id: String,
    val type: String,
    val title: String,
    val subtitle: String? = null,
    val courseId: String? = null,
    val courseName: String? = null,
    val url: String? = null,
    val thumbnail: String? = null,
    val uploadedAt: Long? = null,
    val durationMs: Long? = null,
    val isLocked: Boolean = false,
)
