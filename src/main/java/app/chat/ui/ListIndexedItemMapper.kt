package app.chat.ui

/**
 * Maps a list index to the transform's result for the item there.
 */
class ListIndexedItemMapper(
    private val transform: Function1<Any?, Any?>,
    private val items: List<out Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return transform.invoke(items.get(index))
    }
}
