/*
 * Same four phases as VisibilityState2, declared as a separate internal type.
 */
package app.comments

internal enum class VisibilityStage {
    HIDDEN,
    ANIMATING_IN,
    SHOWN,
    ANIMATING_OUT
}
