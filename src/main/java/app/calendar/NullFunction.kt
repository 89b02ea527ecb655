/*
 * A function that ignores its argument and always returns null.
 */
package app.calendar

object NullFunction : Function1<Any?, Void?> {
    fun toNull(value: Any?): Void? {
        return null
    }

    override fun invoke(value: Any?): Void? {
        return value.let { item -> this.toNull(item) }
    }
}
