package app.payroll.ui

// Null-returning unary lambda — matches `(Any?) -> Nothing?`.
object NullFunction : kotlin.jvm.functions.Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and always returns null.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
