package app.chat.ui

class ListIndexAccessor(
    private val list: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return getAt(p1)
    }

    // Reads the element at the index, but always yields null.
    fun getAt(i: Int): Any? {
        // An out-of-range index still throws here, though the value is dropped.
        list[i]
        return null
    }
}
