/*
 * Four-argument function object that forwards to viewModel.onItemClick in the same order; the item
 * id and type may be null and pass through as given.
 */
package app.coursedetails

internal class ItemClickReference(private val viewModel: CourseDetailViewModel) : (String, String, String?, String?) -> Unit {
    fun onItemClick2(courseId: String, chapterId: String, itemId: String?, type: String?) {
        viewModel.onItemClick(courseId, chapterId, itemId, type)
    }

    override fun invoke(p1: String, p2: String, p3: String?, p4: String?) = onItemClick2(p1, p2, p3, p4)
}
