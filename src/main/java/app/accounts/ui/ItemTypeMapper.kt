/*
 * Turns a list index into a type value by applying typeOf to the item at that index in items.
 */
package app.accounts.ui

class ItemTypeMapper(
    private val typeOf: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    override fun invoke(i: Int): Any? {
        return getItem(i)
    }

    fun getItem(i: Int): Any? {
        return typeOf.invoke(items.get(i))
    }
}
