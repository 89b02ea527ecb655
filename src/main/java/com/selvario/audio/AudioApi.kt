/*
 * Wraps each audio endpoint in call, which turns the Ktor request into an EnrollResult. The
 * api/audio paths are passed to the injected client as written. The two progress calls instead
 * build their URL from a baseUrl argument and send the audio token in the X-Audio-Token header.
 */
package com.selvario.audio

import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import network.EnrollResult

/** The audio calls to the institute's server, through the app's client. */
class AudioApi(private val client: HttpClient) {

    suspend fun config(): EnrollResult<AudioConfig> = call { client.get("api/audio/config") }

    suspend fun home(): EnrollResult<AudioHome> = call { client.get("api/audio/home") }

    suspend fun book(id: String): EnrollResult<AudioBook> = call { client.get("api/audio/books/$id") }

    /**
     * Both values go as query parameters; for example, list("new", 2) asks api/audio/list with
     * kind=new and page=2.
     */
    suspend fun list(kind: String, page: Int): EnrollResult<AudioPage> = call {
        client.get("api/audio/list") {
            parameter("kind", kind)
            parameter("page", page)
        }
    }

    suspend fun lesson(lessonId: String): EnrollResult<AudioItem> = call { client.get("api/audio/lessons/$lessonId") }

    /** Adds a course's book to the user's library. */
    suspend fun addFromCourse(bookId: String, lessonId: String, label: String): EnrollResult<AudioBook> = call {
        client.post("api/audio/library") {
            contentType(ContentType.Application.Json)
            // The body is a JSON object of the three strings, in the form the server reads for
            // adding to the library.
            setBody(mapOf("bookId" to bookId, "lessonId" to lessonId, "label" to label))
        }
    }

    /** The audio service's own calls: [baseUrl] and [token] come from [AudioConfig]. */
    suspend fun savedPosition(baseUrl: String, token: String): EnrollResult<SavedPosition> = call {
        // trimEnd keeps a single slash, so a baseUrl that ends in "/" still gives one "/" before
        // progress.
        client.get("${baseUrl.trimEnd('/')}/progress") { audioToken(token) }
    }

    suspend fun savePosition(baseUrl: String, token: String, position: SavedPosition): EnrollResult<SavedPosition> = call {
        client.post("${baseUrl.trimEnd('/')}/progress") {
            audioToken(token)
            contentType(ContentType.Application.Json)
            setBody(position)
        }
    }

    /**
     * Only the two progress calls add this header.
     */
    private fun HttpRequestBuilder.audioToken(token: String) {
        header("X-Audio-Token", token)
    }
}
