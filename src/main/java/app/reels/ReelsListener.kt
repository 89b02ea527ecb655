/*
 * Callback for loaded reels; hasMore returns false unless an implementer overrides it.
 */
package app.reels

interface ReelsListener {
    fun onReelsLoaded(reels: List<ReelMedia>)
    fun hasMore(): Boolean {
        return false
    }
}
