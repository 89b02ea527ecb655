/*
 * Lists four platform kinds: Ios, Android, Desktop and Wasm.
 */
package app.player.model

/**
 * Platform types.
 */
enum class PlatformType {
    Ios,
    Android,
    Desktop,
    Wasm
}
