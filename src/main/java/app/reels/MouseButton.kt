/*
 * Enumerates the three mouse buttons: left, middle and right.
 */
package app.reels

enum class MouseButton {
    LEFT,
    MIDDLE,
    RIGHT,
}
