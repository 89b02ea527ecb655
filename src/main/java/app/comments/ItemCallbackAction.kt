/*
 * Binds one track to a callback so invoking it later passes that track.
 */
package app.comments

import app.player2.PlaylistTrack

class ItemCallbackAction(
    private val callback: (PlaylistTrack) -> Unit,
    private val item: PlaylistTrack
) : () -> Unit {

    override fun invoke() {
        callback(item)
    }
}
