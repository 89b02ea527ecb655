package app.dashboard.component

import com.selvario.models.UiType as ContentType

/**
 * A no-argument action that reports FEATURE to the six-argument callback, with every string
 * argument left empty.
 */
internal class StatusForwarderF2(private val action: (String, String, String, String, ContentType, String) -> Unit) :
    () -> Unit {
        override fun invoke() {
            action("", "", "", "", ContentType.FEATURE, "")
        }
    }
