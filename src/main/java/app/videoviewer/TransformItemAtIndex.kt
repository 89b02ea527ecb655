package app.videoviewer

// Applies the function to the item at the given index.
internal fun List<Any?>.transformItemAtIndex(transform: (Any?) -> Any?): (Int) -> Any? = { index ->
    transform(this[index])
}
