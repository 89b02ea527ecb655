/*
 * Accepts a String and discards it without any side effect.
 */
package app.office.ui

private object NoOpStringConsumer : (String) -> Unit {
    override fun invoke(p1: String) = Unit
}
