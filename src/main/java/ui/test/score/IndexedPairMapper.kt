/*
 * Maps an index to transform(index, items[index]); an index outside the list throws.
 */
package ui.test.score

class IndexedPairMapper<T, R>(private val transform: (Int, T) -> R, private val items: List<T>) : (Int) -> R { fun mapIndex(i: Int): R = transform(i, items[i]); override fun invoke(i: Int): R = mapIndex(i) }
