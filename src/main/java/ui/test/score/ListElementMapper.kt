/*
 * Maps an index to transform(items[index]) and drops the index itself.
 */
package ui.test.score

class ListElementMapper<T, R>(private val transform: (T) -> R, private val items: List<T>) : (Int) -> R { fun mapElement(i: Int): R = transform(items[i]); override fun invoke(i: Int): R = mapElement(i) }
