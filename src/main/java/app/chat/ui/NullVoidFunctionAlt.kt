package app.chat.ui

// Content type lookup that reports no content type for any item.
object NullVoidFunctionAlt : (Any?) -> Nothing? {
    /**
     * Returns null for every value, including null, never inspecting it.
     */
    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
