/*
 * Singleton one-argument function that discards its input and always returns null.
 */
package app.library

object NullResultFunction : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
