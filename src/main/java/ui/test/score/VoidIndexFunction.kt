/*
 * A single shared function that ignores its argument and always returns null.
 */
package ui.test.score

object VoidIndexFunction : (Any?) -> Any? {
    fun mapToNothing(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
    override fun invoke(item: Any?): Any? = mapToNothing(item)
}
