package com.selvario.reels

import kotlinx.serialization.Serializable

/**
 * A server-described link inside the app: [type] says what it opens (a tab id such as "HOME", or
 * "COURSE", "CATEGORY", "EXTERNAL_LINK", ...; see handleAppLink), [id] the item, [target] a URL,
 * number or address, [title] a name to show.
 */
@Serializable
data class AppLink(
    val type: String,
    val id: String? = null,
    val target: String? = null,
    val title: String? = null,
)

/** One icon button of the shell's top bar: its label, icon key (see iconFor) and link. */
@Serializable
data class ShellButton(
    val label: String,
    val icon: String,
    val link: AppLink,
)

/**
 * The shell's top bar: a greeting template ("{name}" becomes the first name), whether the avatar
 * shows, a second line and the icon buttons.
 */
@Serializable
data class ShellTopBar(
    val greeting: String = "Hi {name},",
    val showAvatar: Boolean = true,
    val subtitle: String = "",
    val buttons: List<ShellButton> = listOf(
        ShellButton("Search", "search", AppLink("SEARCH")),
        ShellButton("Notifications", "bell", AppLink("NOTIFICATIONS")),
    ),
)
