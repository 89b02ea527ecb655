/*
 * Returns null for every input, null included, never reading the value.
 */
package app.search.ui

internal object NullMapper : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
