/*
 * Ignores its argument and returns null, typed as nullable Void.
 */
package app.video.controls

object NullMapperD : (Any?) -> Void? {
    override fun invoke(It: Any?): Void? = null
}
