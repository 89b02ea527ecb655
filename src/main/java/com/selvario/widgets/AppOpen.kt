package com.selvario.widgets

import com.selvario.chat.PendingRequest

/**
 * What a home-screen widget or a system notification asked the app to open: its [action]
 * ("course", "chat", "test", "notes", "video", "notification" …) and the item it names.
 */
data class AppOpen(
    val action: String,
    val targetId: String? = null,
    val title: String? = null,
    val extra: String? = null,
    val testType: String? = null,
)

/** The app-open request waiting for the home screens. */
object AppOpenHolder : PendingRequest<AppOpen>()
