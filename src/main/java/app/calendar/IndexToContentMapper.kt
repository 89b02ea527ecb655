/*
 * Looks up the item at a numeric index and returns transform's result.
 */
package app.calendar

class IndexToContentMapper(val transform : (Any?)-> Any?, val items : List<Any?>) : (Any?)-> Any?{
    override fun invoke(p1: Any?): Any? {
        // A fractional index is truncated, so 2.9 reads items[2].
        return transform(items[(p1 as Number).toInt()])
    }
}
