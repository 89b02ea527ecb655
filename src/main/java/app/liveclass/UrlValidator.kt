/*
 * Delegates entirely to LiveClassWindow.requestWindow and returns its result.
 */
package app.liveclass

object UrlValidator {
    fun isValid(url: String): Boolean = LiveClassWindow.requestWindow(url)
}
