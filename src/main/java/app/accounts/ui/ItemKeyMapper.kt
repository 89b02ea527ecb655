/*
 * Turns a list index into a key by applying keyOf to the item at that index in items.
 */
package app.accounts.ui

class ItemKeyMapper(
    private val keyOf: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    override fun invoke(i: Int): Any? {
        return getItem(i)
    }

    fun getItem(i: Int): Any? {
        return keyOf.invoke(items.get(i))
    }
}
