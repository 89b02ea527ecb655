package staff.ui

/** The item-bound key mapper: every item's key, passed on as the lazy item key. */
internal class IndexedItemMapper<T>(private val mapper: (T) -> Any, private val items: List<T>) :
  (Int) -> Any {
  /**
   * p1 must index into items; lazy list keys must be unique.
   */
  override fun invoke(p1: Int): Any = mapper(items[p1])
}
