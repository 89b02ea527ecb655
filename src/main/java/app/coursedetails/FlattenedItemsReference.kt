package app.coursedetails

/**
 * The list comes back exactly as the view model returns it, unchanged here.
 */
internal class FlattenedItemsReference(private val viewModel: CourseDetailViewModel) : (String) -> List<Pair<ChapterItem2, Boolean>> {
    fun getFlattenedItems5(courseId: String) = viewModel.getFlattenedItems(courseId)

    override fun invoke(p1: String) = getFlattenedItems5(p1)
}
