/*
 * Forwards a banner click's action type, course id and external URL unchanged to the view model's
 * onBannerClick.
 */
package app.dashboard

import com.selvario.models.ClickType

class BannerClickReference(
    private val viewModel: ChapterBookmarkViewModel
) {
    fun forwardBannerClick(
        actionType: ClickType,
        courseId: String?,
        externalUrl: String?
    ) {
        viewModel.onBannerClick(actionType, courseId, externalUrl)
    }
}
