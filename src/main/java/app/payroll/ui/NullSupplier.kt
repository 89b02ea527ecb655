package app.payroll.ui

// Null-returning unary lambda — matches `(Any?) -> Nothing?`.
object NullSupplier : kotlin.jvm.functions.Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and always returns null, just like NullFunction.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
