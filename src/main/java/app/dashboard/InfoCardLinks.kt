package app.dashboard

import com.selvario.models.InfoCardButtonData

/**
 * The address an info-card button opens, or null when it has none: its url, with the scheme its
 * type calls for added when the url is a bare number or address (CALL "tel:", EMAIL "mailto:",
 * WHATSAPP "https://wa.me/" with the digits only).
 */
fun resolveButtonUrl(button: InfoCardButtonData): String? {
    val url = button.url?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    if (url.contains(':')) return url
    return when (button.type?.uppercase()) {
        "CALL" -> "tel:$url"
        "EMAIL" -> "mailto:$url"
        "WHATSAPP" -> "https://wa.me/${url.filter(Char::isDigit)}"
        else -> url
    }
}
