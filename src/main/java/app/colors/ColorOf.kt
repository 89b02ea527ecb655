package app.colors

/** An ARGB colour literal as the palette stores it. */
fun colorOf(argb: Long): Long = argb
