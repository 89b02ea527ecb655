package app.elberel

/** Default content type for grid items: none. */
object NoOpFunction1 : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and always returns null, so items get no content type.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
