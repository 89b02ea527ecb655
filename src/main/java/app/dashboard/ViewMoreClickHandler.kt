/*
 * Lets a six-argument function type stand for ChapterBookmarkViewModel.onViewMoreClick. invoke
 * calls viewMoreClicked, which passes the endpoint, the course, chapter and category ids, the
 * UiType qualifier and the version through in the same order. Callers must keep that order, since
 * five of the arguments are Strings.
 */
package app.dashboard

import com.selvario.models.UiType

internal class ViewMoreClickHandler(
    private val viewModel: ChapterBookmarkViewModel
) : ((String, String, String, String, UiType, String) -> Unit) {

    fun viewMoreClicked(
        endpoint: String,
        courseId: String,
        chapterId: String,
        categoryId: String,
        qualifier: UiType,
        version: String
    ) {
        viewModel.onViewMoreClick(
            endpoint,
            courseId,
            chapterId,
            categoryId,
            qualifier,
            version
        )
    }

    override fun invoke(
        endpoint: String,
        courseId: String,
        chapterId: String,
        categoryId: String,
        qualifier: UiType,
        version: String
    ) = viewMoreClicked(
        endpoint,
        courseId,
        chapterId,
        categoryId,
        qualifier,
        version
    )
}
