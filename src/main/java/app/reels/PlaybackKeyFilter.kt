package app.reels

private class PlaybackKeyFilter(
    private val playlistController: PlaylistController
) : (aK.c) -> Boolean {

    override fun invoke(event: aK.c): Boolean = filterKey(
        event.a()
    )

    private fun filterKey(keyEvent: Any): Boolean {
        // Only events whose aK.e_2.d type matches aK.d_2.a.c() are handled; any other event
        // returns false and passes on unconsumed.
        if (!aK.d_2.a(aK.e_2.d(keyEvent), aK.d_2.a.c())) return false
        val key = aK.e_2.b(keyEvent)
        return when {
            aK.b.a(key, aK.b.a.b()) || aK.b.a(key, aK.b.a.U()) -> {
                playlistController.selectNext()
                true
            }
            aK.b.a(key, aK.b.a.a()) || aK.b.a(key, aK.b.a.T()) -> {
                playlistController.selectPrevious()
                true
            }
            else -> false
        }
    }
}
