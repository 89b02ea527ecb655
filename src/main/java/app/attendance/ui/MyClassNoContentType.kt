package app.attendance.ui

/** Default content type for the class list: none. */
object MyClassNoContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null content type, so all rows share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
