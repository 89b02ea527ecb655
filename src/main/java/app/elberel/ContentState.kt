/*
 * Lists four display states: shimmer placeholder, error, empty result, or content.
 */
package app.elberel

internal enum class ContentState {
    SHIMMER,
    ERROR,
    EMPTY,
    CONTENT
}
