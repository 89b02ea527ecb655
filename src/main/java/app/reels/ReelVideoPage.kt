/*
 * The video kind of ReelPage, carrying its ReelMedia; data defaults to null.
 */
package app.reels

data class ReelVideoPage(
    override val key: String,
    val media: ReelMedia,
    override val data: Any? = null
) : ReelPage
