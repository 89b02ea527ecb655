/*
 * Looks up the item at an index and returns the transform's result for it.
 */
package app.attendance.ui

private class IndexedListMapper3(
    private val transform: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? {
        return transform(items[p1])
    }

}
