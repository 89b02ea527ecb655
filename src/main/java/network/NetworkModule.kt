package network

import com.selvario.session.UserSession
import events.SessionEvents
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.AttributeKey
import kotlinx.serialization.json.Json
import org.koin.dsl.module
import services.PolicyService

/** Where the stand-in for the institute's server listens by default (stubs/, port 8089). */
const val DEFAULT_API_URL = "http://127.0.0.1:8089"

/**
 * The server's base URL: system property `selvario.api.url`, else environment variable
 * `SELVARIO_API_URL`, else [DEFAULT_API_URL].
 */
fun apiBaseUrl(): String =
    System.getProperty("selvario.api.url")?.takeIf { it.isNotBlank() }
        ?: System.getenv("SELVARIO_API_URL")?.takeIf { it.isNotBlank() }
        ?: DEFAULT_API_URL

/** The JSON the app and the server exchange; fields the app does not know are skipped. */
val apiJson: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    coerceInputValues = true
}

/** Marks a request that goes out without the session token (sign-in, sign-up, codes). */
val WithoutSessionToken: AttributeKey<Boolean> = AttributeKey("WithoutSessionToken")

/**
 * Sends the session token as a bearer header when there is one, and when the server refuses a
 * request that carried it (401), forgets the session and tells [SessionEvents].
 */
private fun sessionTokenPlugin(session: UserSession) = createClientPlugin("SessionToken") {
    onRequest { request, _ ->
        val token = session.token
        if (token != null && !request.attributes.contains(WithoutSessionToken) &&
            !request.headers.contains(HttpHeaders.Authorization)
        ) {
            request.headers.append(HttpHeaders.Authorization, "Bearer $token")
        }
    }
    onResponse { response ->
        if (response.status == HttpStatusCode.Unauthorized &&
            response.call.request.headers[HttpHeaders.Authorization] != null
        ) {
            session.clear()
            SessionEvents.onSessionExpired()
        }
    }
}

/** The client for the institute's API: base URL from [apiBaseUrl], JSON, the session token. */
fun createPrimaryClient(session: UserSession, baseUrl: String = apiBaseUrl()): HttpClient = HttpClient(OkHttp) {
    expectSuccess = false
    install(ContentNegotiation) { json(apiJson) }
    install(sessionTokenPlugin(session))
    defaultRequest { url(baseUrl.trimEnd('/') + "/") }
}

/** The client for full URLs the server hands out (files, media): JSON, no base URL, no token. */
fun createSecondaryClient(): HttpClient = HttpClient(OkHttp) {
    expectSuccess = false
    install(ContentNegotiation) { json(apiJson) }
}

val networkModule = module {
    single { UserSession() }
    single(primaryClientQualifier()) { createPrimaryClient(get()) }
    single(secondaryClientQualifier()) { createSecondaryClient() }
    single { AuthApi(get(primaryClientQualifier()), get()) }
    single { PolicyService(get()) }
}
