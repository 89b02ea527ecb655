/*
 * Names the phases a watermark passes through while fading in and out.
 */
package app.playercontrols

private enum class WatermarkState {
    HIDDEN,          // není vidět
    ANIMATING_IN,    // pouští se transit
    SHOWN,           // je vidět
    ANIMATING_OUT    // schovává se
}
