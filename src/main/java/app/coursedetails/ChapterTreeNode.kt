package app.coursedetails

import app.videoviewer.ChapterEntry

/** One row of a chapter tree: the chapter's [item], [depth] levels under its heading. */
data class ChapterTreeNode(val item: ChapterEntry, val depth: Int = 0)
