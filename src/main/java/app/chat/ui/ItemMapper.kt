package app.chat.ui

// Maps a lazy list index to the result of applying the transform to that item.
class ItemMapper(
    val transform: Function1<Any?, Any?>,
    val items: List<out Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException from get.
     */
    override fun invoke(index: Int): Any? {
        return transform.invoke(items.get(index))
    }
}
