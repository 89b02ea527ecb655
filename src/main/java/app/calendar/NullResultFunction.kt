/*
 * Ignores its argument and returns null, whether invoked or called directly.
 */
package app.calendar

object NullResultFunction : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = returnNull(item)

    fun returnNull(item: Any?): Nothing? = null
}
