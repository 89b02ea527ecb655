package app.chat.ui

// Content type for lazy list items: always null.
object NullResultFunction : Function1<Any?, Void?> {
    /**
     * Ignores its argument, so every item gets the same content type.
     */
    override fun invoke(value: Any?): Void? {
        return null
    }
}
