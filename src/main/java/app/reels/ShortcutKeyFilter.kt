package app.reels

private class ShortcutKeyFilter(
    private val playlistController: PlaylistController
) : (aK.c) -> Boolean {

    override fun invoke(event: aK.c): Boolean = filterKey(
        event.a()
    )

    private fun filterKey(keyEvent: Any): Boolean {
        // Events of any other type return false so they pass on unconsumed.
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
            aK.b.a(key, aK.b.a.B()) -> {
                playlistController.togglePlaying()
                true
            }
            aK.b.a(key, aK.b.a.o()) -> {
                // The new state is the negation of the current one, so each matching event flips
                // buffering once.
                playlistController.setBuffering(!playlistController.isBuffering)
                true
            }
            else -> false
        }
    }
}
