/*
 * Single shared function that ignores its argument and always returns null.
 */
package app.goods.ui

object NullFunction : Function1<Any?, Void?> {

    override fun invoke(p1: Any?): Void? = null

}
