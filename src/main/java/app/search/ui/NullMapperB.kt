/*
 * Returns null for every input, null included, never reading the value.
 */
package app.search.ui

internal object NullMapperB : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
