/*
 * An empty no-argument callback whose invocation has no effect at all.
 */
package app.office.ui

private object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
