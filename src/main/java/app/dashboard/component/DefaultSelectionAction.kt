/*
 * No-argument action calling onSelect with four empty strings, E.f, and an empty string.
 */
package app.dashboard.component

import com.selvario.models.E

internal class DefaultSelectionAction(
    private val onSelect: (String, String, String, String, E, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSelect("", "", "", "", E.f, "")
    }
}
