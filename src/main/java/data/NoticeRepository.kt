package data

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import io.ktor.http.isSuccess
import kotlin.coroutines.cancellation.CancellationException

/** Fetches a notice's attachments through the app's client (a link on the institute's server or elsewhere). */
class NoticeRepository(private val client: HttpClient) {

    /** The PDF's bytes, or null when it can't be had. */
    suspend fun loadPdf(url: String): ByteArray? = try {
        val response = client.get(url)
        if (response.status.isSuccess()) response.readRawBytes() else null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
}
