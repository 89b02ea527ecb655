package app.attendance.ui

/** Default content type for the batch tally list: none. */
object BatchTallyNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every tally, so all rows share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
