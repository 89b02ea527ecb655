/*
 * Four visibility phases; the coroutines here set HIDDEN, ANIMATING_OUT and SHOWN.
 */
package app.comments

internal enum class VisibilityState2 {

    HIDDEN,
    ANIMATING_IN,
    SHOWN,
    ANIMATING_OUT
}
