/*
 * Applies transform to items[index]; transform gets only the element, never the index.
 */
package app.testscore

class ListElementMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
