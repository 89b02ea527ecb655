/*
 * Maps a list index to transform's result for that track; out-of-range indexes throw.
 */
package app.comments

import app.player2.PlaylistTrack

class IndexedItemMapper(
    private val transform: (PlaylistTrack) -> Any?,
    private val items: List<PlaylistTrack>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
