package phone

import java.awt.Desktop
import java.net.URI
import java.net.URLEncoder

/** Hands a call or a text message to the system's handler of tel: and sms: links. */
object PhoneLauncher {
    fun dial(phoneNumber: String) = open("tel:" + phoneNumber.filter { it.isDigit() || it == '+' })

    fun sendSms(phoneNumber: String, message: String) =
        open("sms:" + phoneNumber.filter { it.isDigit() || it == '+' } + "?body=" + URLEncoder.encode(message, Charsets.UTF_8).replace("+", "%20"))

    private fun open(uri: String) {
        runCatching { Desktop.getDesktop().browse(URI(uri)) }
    }
}
