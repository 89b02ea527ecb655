/*
 * Function object that discards its input and always returns null.
 */
package app.calendar

object NullMapper : (Any?) -> Any?{
    override fun invoke(p1: Any?): Any? {
        return null;
    }
}
