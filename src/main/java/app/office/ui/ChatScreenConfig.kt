package app.office.ui

import androidx.compose.runtime.Composable
import com.selvario.chat.ChatEntry

/** Hooks that customise the shared chat screen. */
class ChatScreenConfig(
    val menu: @Composable (() -> Unit) -> Unit = OfficeWhatsAppSingletons.instance.composableWithCallback,
    val aboveComposer: @Composable () -> Unit = OfficeWhatsAppSingletons.instance.placeholderContent,
    val underBubble: @Composable (ChatEntry, Boolean) -> Unit = OfficeWhatsAppSingletons.instance.messageItemPreview,
    val route: () -> String? = { null },
    val onSent: () -> Unit = {},
    val onFailedTap: (ChatEntry) -> Boolean = { false },
    val pages: @Composable (String, (String) -> Unit, (String) -> Unit) -> Unit = OfficeWhatsAppSingletons.instance.textFieldContent,
)
