package app.search.ui

// Yields null for every item.
internal object VoidNullFunction : (Any?) -> Void? {
    /**
     * Void has no instances, so null is the only possible result.
     */
    fun mapToVoid(value: Any?): Void? = null

    override fun invoke(p1: Any?): Void? = mapToVoid(p1)
}
