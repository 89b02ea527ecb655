/*
 * Does nothing when invoked, for spots that need a callback.
 */
package app.office.ui

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
