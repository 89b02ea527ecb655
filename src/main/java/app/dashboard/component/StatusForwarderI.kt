package app.dashboard.component

import com.selvario.models.UiType as ContentType

/**
 * A no-argument action invoking the callback with INTRO as the content type and all five strings
 * empty.
 */
internal class StatusForwarderI(private val action: (String, String, String, String, ContentType, String) -> Unit) :
    () -> Unit {
        override fun invoke()  {
            action("", "", "", "", ContentType.INTRO, "")
        }
}
