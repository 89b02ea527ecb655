package app.videoviewer

// Applies the function to an index and the item at that index.
internal fun List<Any?>.mapIndexedItem(transform: (Int, Any?) -> Any?): (Int) -> Any? = { index ->
    transform(index, this[index])
}
