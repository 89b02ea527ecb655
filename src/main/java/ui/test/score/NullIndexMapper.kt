/*
 * Always returns null, but still reads items[i], so a bad index throws.
 */
package ui.test.score

class NullIndexMapper(private val items: List<*>) : (Int) -> Any? { fun mapToNull(i: Int): Nothing? = null.also { items[i] }; override fun invoke(i: Int): Any? = mapToNull(i) }
