/*
 * Behaves like ListElementMapper: transform receives items[index] alone, without its index.
 */
package app.testscore

class ListElementMapperAlt(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
