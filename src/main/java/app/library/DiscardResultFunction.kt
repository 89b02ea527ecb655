/*
 * Singleton one-argument function that ignores its argument and always returns null.
 */
package app.library

object DiscardResultFunction : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
