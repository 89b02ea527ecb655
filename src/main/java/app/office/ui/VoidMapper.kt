/*
 * A function that ignores its argument and always returns null.
 */
package app.office.ui

object VoidMapper : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
