/*
 * Adapts a four-string callback to onSelect by always appending E.p and an empty last string. For
 * example, (a, b, c, d) becomes (a, b, c, d, E.p, "").
 */
package app.dashboard.component

import com.selvario.models.E

internal class StringQuadForwarder(
    private val onSelect: (String, String, String, String, E, String) -> Unit,
) : (String, String, String, String) -> Unit {
    override fun invoke(
        p1: String,
        p2: String,
        p3: String,
        p4: String,
    ) {
        onSelect(p1, p2, p3, p4, E.p, "")
    }
}
