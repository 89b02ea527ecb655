package app.chat.ui

// Where this bubble sits in a run of same-sender messages.
data class BubbleRun(val first: Boolean, val last: Boolean) {
    /**
     * One counter for all BubbleRun values; data-class equality ignores it.
     */
    companion object {
        @JvmField
        var throwawayCount: Int = 0
    }
}
