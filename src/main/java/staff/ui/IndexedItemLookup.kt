package staff.ui

/** The item-bound content type mapper: every item's content type, passed on as the lazy item content type. */
internal class IndexedItemLookup<T>(private val mapper: (T) -> Any?, private val items: List<T>) :
  (Int) -> Any? {
  /**
   * p1 must index into items, or the lookup throws.
   */
  override fun invoke(p1: Int): Any? = mapper(items[p1])
}
