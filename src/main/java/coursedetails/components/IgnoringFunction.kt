package coursedetails.components

/**
 * A single shared object, so every caller gets the same function instance.
 */
internal object IgnoringFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        // Always yields null, whatever the item
        return null
    }
}
