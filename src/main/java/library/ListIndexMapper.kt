package library

/**
 * Returns transform applied to items[index]. An invalid index throws.
 */
class ListIndexMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = transform(items[index])
}
