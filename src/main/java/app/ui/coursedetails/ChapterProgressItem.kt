package app.ui.coursedetails

import com.selvario.models.ChapterContent

/**
 * One row of an open chapter in the course detail list: the chapter's item ([content]), with the
 * chapter's title for the item's click and the item's depth under a heading.
 */
data class ChapterProgressItem(
    val content: ChapterContent,
    val chapterTitle: String = "",
    val level: Int = 0,
) {
    /** The item as the chapter rows (ChapterContentItemClean) read it. */
    fun getItem(): Item = Item(content)

    fun getDepth(): Int = level

    class Item(private val content: ChapterContent) {
        fun isFree(): Boolean? = content.isFree
        /** A heading holds the items listed after it. */
        fun hasChildren(): Boolean = content.type == "heading"
        fun isCurrent(): Boolean? = null
        fun getType(): String? = content.type
        fun getFilter(): String? = null
        fun getTitle(): String? = content.title
        fun getAsset(): Item = this
        fun getPages(): Int? = null
        fun getDescription(): String? = null
        fun getItemCount(): Int? = null
        fun getSize(): Int? = null

        /** "mm:ss" or "h:mm:ss" as seconds. */
        fun getDuration(): Int? = content.duration?.split(":")?.map { it.toIntOrNull() ?: return null }
            ?.fold(0) { total, part -> total * 60 + part }
    }
}

/** How course images are addressed. */
object CourseContentFilter {
    /** The address to show for [url], or null when there is none. */
    fun toDisplayUrl(url: String?): String? = url?.takeIf { it.isNotBlank() }

    /** The image a heading shows for its filter value, or null. */
    fun fromValue(value: String?): String? = toDisplayUrl(value)
}
