package app.ui.coursedetails

import com.selvario.models.ChapterContent

/**
 * One row of an open chapter in the course detail list: the chapter's item ([content]), with the
 * chapter's title for the item's click and the item's depth under a heading.
 */
data class ChapterProgressItem(
    val content: ChapterContent,
    val chapterTitle: String = "",
    val depth: Int = 0,
)

/** How course images are addressed. */
object CourseContentFilter {
    /** The address to show for [url], or null when there is none. */
    fun toDisplayUrl(url: String?): String? = url?.takeIf { it.isNotBlank() }
}
