package ui.test.score

// Simple index-to-item wrapper; the index itself is not passed to the transform
class ListItemMapper<T, R>(private val transform: (T) -> R, private val items: List<T>) : (Int) -> R { fun mapItem(i: Int): R = transform(items[i]); override fun invoke(i: Int): R = mapItem(i) }
