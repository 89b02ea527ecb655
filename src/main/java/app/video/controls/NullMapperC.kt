/*
 * Ignores its argument; typed as Nothing?, null is its only possible result.
 */
package app.video.controls

object NullMapperC : (Any?) -> Nothing? {
    override fun invoke(It: Any?) = null
}
