/*
 * Enumerates four visibility phases, two of them animated transitions, visible only within this
 * file.
 */
package app.comments

private enum class VisibilityState {
    HIDDEN,
    ANIMATING_IN,
    SHOWN,
    ANIMATING_OUT
}
