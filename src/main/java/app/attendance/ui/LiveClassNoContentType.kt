package app.attendance.ui

/** Default content type for the live class list: none. */
object LiveClassNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every live class, so all rows share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
