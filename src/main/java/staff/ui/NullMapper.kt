package staff.ui

/** The default content type of the lazy payment items: always null. */
internal object NullMapper : (Any?) -> Any? {
  /**
   * Every payment row gets the same null content type.
   */
  override fun invoke(p1: Any?): Any? = null
}
