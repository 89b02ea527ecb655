/*
 * Turns a per-item key lambda into an index-based lookup over a fixed item list.
 */
package app.chat.ui

class IndexedItemKeyFunction(
  private val keyFn: (Any?) -> Any?,
  private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
  fun keyAt(index: Int): Any? = keyFn(items[index])

  override fun invoke(input: Int) = keyAt(input)
}
