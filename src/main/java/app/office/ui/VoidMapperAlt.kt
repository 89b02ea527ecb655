/*
 * Returns null for any argument, whatever value is passed in.
 */
package app.office.ui

object VoidMapperAlt : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
