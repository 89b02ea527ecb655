package app.dashboard.component

import com.selvario.models.UiType as ContentType

/**
 * Fires the six-argument callback with four empty strings, the FEATURE content type and an empty
 * final string.
 */
internal class StatusForwarderF(private val action: (String, String, String, String, ContentType, String) -> Unit) :
    () -> Unit {
        override fun invoke() {
            action("", "", "", "", ContentType.FEATURE, "")
        }
    }
