package app.videoviewer

class NullIndexMapper(private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Returns null for every index but still throws when the index is out of range.
     */
    private fun nullAt(p0: Int): Any? {
        // The item is read only for its index check; no value is produced.
        items[p0]
        return null
    }

    override fun invoke(p1: Int): Any? {
        return nullAt(p1)
    }
}
