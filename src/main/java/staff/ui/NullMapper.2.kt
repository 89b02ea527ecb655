/*
 * Function object that maps every input, including null, to null.
 */
package staff.ui

object NullMapper : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
