/*
 * Enumerates four platform targets as constants with no properties or behaviour.
 */
package app.platform

enum class Platform {
    Ios,
    Android,
    Desktop,
    Wasm
}
