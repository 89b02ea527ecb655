package app.videoviewer

// Reads the item at the index and yields null.
internal fun List<Any?>.itemNullMapper(): (Int) -> Any? = { index ->
    this[index]
    null
}
