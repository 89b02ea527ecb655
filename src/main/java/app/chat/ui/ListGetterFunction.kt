package app.chat.ui

class ListGetterFunction(
    private val list: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Reads the entry, but yields no value for it.
        list[i]
        return null
    }
}
