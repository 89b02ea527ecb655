package app.attendance.ui

// Per-item lambda that always yields null.
internal object NullFunctionB : (Any?) -> Any? {
  /**
   * Ignores its argument, so every item maps to null.
   */
  override fun invoke(value: Any?): Any? = null
}
