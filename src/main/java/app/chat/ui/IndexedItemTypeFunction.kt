/*
 * Turns a per-item content-type lambda into an index-based lookup over a fixed item list.
 */
package app.chat.ui

class IndexedItemTypeFunction(
  private val typeFn: (Any?) -> Any?,
  private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
  fun typeAt(index: Int): Any? = typeFn(items[index])

  override fun invoke(input: Int) = typeAt(input)
}
