/*
 * Exposes three string resources as extension properties on the empty Res.string object, each
 * returning an entry from ResourceKeys.StringKey.
 */
package strings

import app.resources.ResourceKeys
import app.resources.getForgotPasswordQuestion
import app.resources.getForgotPasswordTitleQuestion
import app.resources.getViewMore
import org.jetbrains.compose.resources.StringResource

/** Generated-style entry point for the forgot-password and home strings. */
object Res {
    /**
     * Only a receiver for the extension properties below; it holds no members.
     */
    object string
}

val Res.string.forgot_password: StringResource get() = ResourceKeys.StringKey.getForgotPasswordQuestion
val Res.string.forgot_password_title: StringResource get() = ResourceKeys.StringKey.getForgotPasswordTitleQuestion
val Res.string.view_more: StringResource get() = ResourceKeys.StringKey.getViewMore
