/*
 * Function object that returns viewModel.getFlattenedItems for a course id: a list pairing each
 * chapter progress item with a Boolean.
 */
package app.coursedetails

import app.ui.coursedetails.ChapterProgressItem

internal class FlattenedItemsReference(private val viewModel: CourseDetailViewModel) : (String) -> List<Pair<ChapterProgressItem, Boolean>> {
    fun getFlattenedItems5(courseId: String) = viewModel.getFlattenedItems(courseId)

    override fun invoke(p1: String) = getFlattenedItems5(p1)
}
