/*
 * A reel page that pairs a string key with an arbitrary, untyped data payload.
 */
package app.reels

data class ReelCustomPage(
    override val key: String,
    override val data: Any?,
) : ReelPage
