package app.attendance.ui

// Applies a per-item lambda to the item at a lazy list index.
internal class ListIndexMapperD(
  private val transform: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * The index must lie within items; list access throws otherwise.
   */
  override fun invoke(index: Int): Any? = transform(items[index])
}
