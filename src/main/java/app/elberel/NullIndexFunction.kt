/*
 * Returns null for any valid index, but still reads items[i], so an out-of-range index throws.
 */
package app.elberel

class NullIndexFunction(private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
