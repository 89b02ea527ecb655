package app.videoviewer.components

/**
 * Lambda that returns null for every input.
 */
object NullResultFunction : Function1<Any?, Any?> {
    fun mapToNull(value: Any?): Nothing? = null

    /**
     * The input is ignored, so every value, null included, yields null.
     */
    override fun invoke(value: Any?): Any? = mapToNull(value)
}
