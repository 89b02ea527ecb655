package downloads.ui

/** The rows of the downloads list: section headers, downloads under way and saved files. */
sealed class DownloadListItem {
    abstract val key: String

    /** A section of the list (a course's saved videos, the saved PDFs). */
    data class CourseItem(val title: String, val count: Int) : DownloadListItem() {
        override val key: String get() = "course:$title"
    }

    /** A sub-heading inside a section. */
    data class ChapterItem2(val title: String) : DownloadListItem() {
        override val key: String get() = "chapter:$title"
    }

    /** A file still being saved, with its progress from 0 to 1. */
    data class DownloadingItem(val title: String, val progress: Float) : DownloadListItem() {
        override val key: String get() = "downloading:$title"
    }

    /**
     * A saved file: [path] is the file on this computer, [url] the address it came from when
     * known (the viewers find their saved copy by it).
     */
    data class CompletedItem(
        val kind: Kind,
        val title: String,
        val path: String,
        val url: String?,
        val sizeBytes: Long,
        val savedAt: Long,
    ) : DownloadListItem() {
        override val key: String get() = "file:$path"
    }

    enum class Kind { VIDEO, PDF }
}
