/*
 * Maps every input string to an empty string, ignoring the argument.
 */
package app.office.ui

private object EmptyStringMapper : (String) -> String {
    override fun invoke(p1: String) = ""
}
