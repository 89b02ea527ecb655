package app.liveclass

/**
 * Validity is exactly the Boolean returned by LiveClassWindow.requestWindow.
 */
fun isValid(url: String): Boolean = LiveClassWindow.requestWindow(url)
