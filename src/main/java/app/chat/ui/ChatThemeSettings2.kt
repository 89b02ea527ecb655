/*
 * Holds custom theme definitions and a string-to-photo-path lookup, defaulting null.
 */
package app.chat.ui

import com.selvario.chat.ChatThemeDef

class ChatThemeSettings2(
    val custom: List<ChatThemeDef> = emptyList(),
    val photoPath: (String) -> String? = { null },
)
