/*
 * Pairs an integer id with a target position in milliseconds.
 */
package app.reels

data class ReelSeek(val id: Int, val positionMs: Long)
