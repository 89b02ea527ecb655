package app.ui.notice

import androidx.lifecycle.ViewModel
import com.selvario.models.NoticeData
import com.selvario.models.NoticeResponseWrapper
import kotlinx.serialization.json.Json

/**
 * The notice list's notices, handed over in the route as JSON: the dashboard sends its notice
 * section (a NoticeResponseWrapper object), a chat card or a notification a JSON array of
 * notices. Anything else reads as an empty list.
 */
class ForgotPasswordViewModel(routeValue: String) : ViewModel() {

    val response: NoticeResponseWrapper = decode(routeValue)

    private companion object {
        val json = Json { ignoreUnknownKeys = true; isLenient = true }

        fun decode(value: String): NoticeResponseWrapper = runCatching {
            val text = value.trim()
            if (text.startsWith("[")) {
                NoticeResponseWrapper(notices = json.decodeFromString<List<NoticeData>>(text))
            } else {
                json.decodeFromString<NoticeResponseWrapper>(text)
            }
        }.getOrDefault(NoticeResponseWrapper())
    }
}
