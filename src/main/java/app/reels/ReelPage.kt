/*
 * Sealed page type: every page has a string key and optional untyped data.
 */
package app.reels

sealed interface ReelPage {
    val key: String
    val data: Any?
}
