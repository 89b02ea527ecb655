/*
 * A shared one-argument callback that ignores its argument and returns null.
 */
package app.calendar

internal val NoOpCallback =
    object : Function1<Any?, Nothing?> {
        override fun invoke(p1: Any?): Nothing? = null
    }
