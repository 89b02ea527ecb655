/*
 * Eight speed constants, declared in ascending order of the value each name carries.
 */
package app.platform

enum class PlaybackSpeed {
    X0_25, X0_5, X0_75, X1, X1_25, X1_5, X1_75, X2
}
