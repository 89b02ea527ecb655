package app.videoviewer

// Applies the function to the item at the given index.
internal fun List<Any?>.projectItemAtIndex(project: (Any?) -> Any?): (Int) -> Any? = { index ->
    project(this[index])
}
