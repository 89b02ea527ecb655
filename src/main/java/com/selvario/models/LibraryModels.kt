package com.selvario.models

import kotlinx.serialization.Serializable

/** What a library entry opens: [templateName] is its kind (COURSE, PACKAGE), [message] why it is shut. */
@Serializable
data class EnrollmentContent(
    val id: String? = null,
    val templateName: String? = null,
    val title: String? = null,
    val thumbnail: String? = null,
    val message: String? = null,
)

/** One of the user's courses or saved items in the library tab; [isEnrolled] false when access ended. */
@Serializable
data class EnrollmentItem(
    val id: String,
    val category: String? = null,
    val isEnrolled: Boolean? = null,
    val content: EnrollmentContent? = null,
)

/** One notification of the user; [target] says what its action opens. */
@Serializable
data class AppNotification(
    val id: String,
    val title: String? = null,
    val message: String? = null,
    val imageUrl: String? = null,
    val time: String? = null,
    val isRead: Boolean = false,
    val target: NotificationTarget? = null,
)

/** The button of an in-app message: its label and the link it opens. */
@Serializable
data class InAppMessageAction(val label: String = "", val url: String? = null)

/** A message the institute shows once in a dialog; [type] "image_full" draws the image alone. */
@Serializable
data class InAppMessage(
    val id: String,
    val type: String? = null,
    val title: String = "",
    val body: String = "",
    val imageUrl: String? = null,
    val isDismissible: Boolean = true,
    val action: InAppMessageAction? = null,
)

/** A newer release of the app; [isMandatory] when the running version may no longer be used. */
@Serializable
data class AppUpdateInfo(
    val version: String = "",
    val url: String? = null,
    val isMandatory: Boolean = false,
    val title: String = "",
    val message: String = "",
    val changes: List<String> = emptyList(),
)
