/*
 * Widens a four-string callback to the six-argument form by appending the PROMO content type and
 * an empty final string.
 */
package app.dashboard.component

import com.selvario.models.UiType as ContentType

internal class FourStringForwarder(private val action: (String, String, String, String, ContentType, String) -> Unit) :
    (String, String, String, String) -> Unit {
    override fun invoke(p1: String, p2: String, p3: String, p4: String) {
        action(p1, p2, p3, p4, ContentType.PROMO, "")
    }
}
