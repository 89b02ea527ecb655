package app.videoviewer

// Applies the function to the item at the given index.
internal fun List<Any?>.selectItemAtIndex(select: (Any?) -> Any?): (Int) -> Any? = { index ->
    select(this[index])
}
