/*
 * Forwards a banner click's ClickType, with its nullable version and banner id, to
 * ChapterBookmarkViewModel.onBannerClick; nulls pass through unchanged.
 */
package app.dashboard

import com.selvario.models.ClickType

internal class BannerClickHandler(
    private val viewModel: ChapterBookmarkViewModel
) : ((ClickType, String?, String?) -> Unit) {

    fun bannerClicked(form: ClickType, version: String?, bannerId: String?) {
        viewModel.onBannerClick(form, version, bannerId)
    }

    override fun invoke(form: ClickType, version: String?, bannerId: String?) =
        bannerClicked(form, version, bannerId)
}
