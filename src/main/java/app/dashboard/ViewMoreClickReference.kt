/*
 * Forwards all six view-more click details, from id through result type and URL, to the view model
 * unchanged and in order.
 */
package app.dashboard

import com.selvario.models.UiType

class ViewMoreClickReference(
    private val viewModel: ChapterBookmarkViewModel
) {
    fun forwardViewMoreClick(
        id: String,
        dashboardType: String,
        heading: String,
        parentTitle: String,
        resultType: UiType,
        url: String
    ) {
        viewModel.onViewMoreClick(id, dashboardType, heading, parentTitle, resultType, url)
    }
}
