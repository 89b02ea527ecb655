package strings

import app.resources.Res
import app.resources.ResourceKeys
import app.resources.getViewMore
import org.jetbrains.compose.resources.StringResource

/** "View more" on the app's Res, as the section headers read it (the same entry as strings.Res). */
val Res.string.view_more: StringResource get() = ResourceKeys.StringKey.getViewMore
