/*
 * Discards whatever it receives and yields null as a Void result.
 */
package app.video.controls

object NullMapperB : (Any?) -> Void? {
    override fun invoke(It: Any?): Void? = null
}
