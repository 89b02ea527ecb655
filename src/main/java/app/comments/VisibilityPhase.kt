/*
 * Same four phases, but private, so usable only within this file.
 */
package app.comments

private enum class VisibilityPhase {

    HIDDEN,
    ANIMATING_IN,
    SHOWN,
    ANIMATING_OUT
}
