/*
 * Function object that maps every input, null included, to null.
 */
package app.comments

object NullMapper : (Any?) -> Any? {
    fun toNull(any: Any?) = null

    override fun invoke(any: Any?): Any? = toNull(any)
}
