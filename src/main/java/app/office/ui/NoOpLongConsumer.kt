/*
 * Accepts a Long and ignores it, producing no effect whatsoever.
 */
package app.office.ui

private object NoOpLongConsumer : (Long) -> Unit {
    override fun invoke(p1: Long) = Unit
}
