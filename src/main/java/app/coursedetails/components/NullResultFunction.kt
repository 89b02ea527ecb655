package app.coursedetails.components

// Returns null for any item.
internal object NullResultFunction : (Any?) -> Any? {
    /**
     * Ignores its argument; every call, including with null, yields null.
     */
    override fun invoke(it: Any?): Any? = null
}
