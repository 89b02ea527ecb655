/*
 * Fixed build flag: isDebug always returns false here.
 */
package app.player2

internal object BuildFlags {
    fun isDebug(): Boolean = false
}
