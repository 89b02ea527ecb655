/*
 * A no-argument task that returns Unit and changes nothing.
 */
package app.office.ui

private object NoOpTask : () -> Unit {
    override fun invoke() = Unit
}
