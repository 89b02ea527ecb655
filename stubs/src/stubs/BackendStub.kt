/*
 * The backend stand-in (stubs/): a small working replacement for the institute's server, which
 * can't be had here. An HTTP server on loopback only, keeping its data in memory (StubData.kt),
 * seeded from stubs/seed.json. The app reaches it through its base-URL setting
 * (system property selvario.api.url or environment variable SELVARIO_API_URL).
 *
 * Start from the shell (port from the first argument, else STUB_PORT, else 8089):
 *   mvn -q -o compile exec:exec -Dexec.executable=java "-Dexec.args=-cp %classpath stubs.BackendStubKt 8089"
 * In tests: BackendStub.start() starts it on a free port; .port, .data, .stop().
 *
 * Bodies are JSON. Errors answer with a non-2xx status and the app's ErrorDataResponse shape:
 * {title, message, url?, organizationName, addressLine1, addressLine2, phone, email, website}.
 * "token" means the header `Authorization: Bearer <token>`; a missing, unknown or expired token
 * gets 401.
 *
 * POST /api/auth/login           {phone | email, password, device?}      -> {token, expiresAt, user}
 *                                 400 missing field, 401 wrong login or password, 403 suspended
 * POST /api/auth/signup          {fullName, phone, email, password}      -> {sessionId, purpose, otpLength,
 *                                 resendInSeconds, expiresInSeconds, sentTo}; the code goes to the log.
 *                                 400 invalid field or password rule, 409 phone or email taken
 * POST /api/auth/otp/verify      {sessionId, otp, device?}               -> {token, expiresAt, user}
 *                                 sign-up: creates the account; reset: signs the owner in.
 *                                 400 wrong code (tries left), 404 unknown session, 410 expired, 429 too many tries
 * POST /api/auth/otp/resend      {sessionId}                             -> same as signup; 429 before the wait ends
 * POST /api/auth/password/forgot {phone | email}                         -> same as signup; 404 no account
 * POST /api/auth/password        token, {password}                       -> {message}; 400 password rule
 * POST /api/auth/logout          token                                   -> {message}; forgets the session's device
 * GET  /api/app/status           token?, ?appVersion=&platform=          -> {status: auth|home|security,
 *                                 requiredPermissions, error?}; security when the version is below the
 *                                 minimum (error.url = download) or the account is suspended
 * GET  /api/monitoring/policy                                            -> {secondScreenAllowed}
 * GET  /api/profile              token                                   -> {id, fullName, email, phone,
 *                                 countryCode, role, profilePicture, devices: [{id, name, platform,
 *                                 details: {deviceName, model}, lastActiveAt}]}
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.io.File

class BackendStub(val data: StubData) {

    private var server: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>? = null

    /** The port it listens on, once started. */
    var port: Int = 0
        private set

    /** Starts listening on 127.0.0.1; port 0 takes a free one. Returns the port. */
    fun start(port: Int = 0): Int {
        val started = embeddedServer(Netty, port = port, host = "127.0.0.1") {
            routing {
                post("/api/auth/login") { call.answer { data.login(it.body) } }
                post("/api/auth/signup") { call.answer { data.signUp(it.body) } }
                post("/api/auth/otp/verify") { call.answer { data.verifyOtp(it.body) } }
                post("/api/auth/otp/resend") { call.answer { data.resendOtp(it.body) } }
                post("/api/auth/password/forgot") { call.answer { data.forgotPassword(it.body) } }
                post("/api/auth/password") { call.answer { data.setPassword(it.token, it.body) } }
                post("/api/auth/logout") { call.answer { data.logout(it.token) } }
                get("/api/app/status") {
                    call.answer { data.status(it.token, call.request.queryParameters["appVersion"]) }
                }
                get("/api/monitoring/policy") { call.answer { data.policy() } }
                get("/api/profile") { call.answer { data.profile(it.token) } }
                val home = homeContentRoutes(data)
                chatRoutes(data)
                officeRoutes(data)
                callsRoutes(data)
                aiRoutes(data)
                val courses = coursesRoutes(data)
                home.attemptStatus = courses::attemptStatus
                courseDetailRoutes(data)
                audioRoutes(data)
                videoRoutes(data).finishedAnswerTexts = courses::finishedAnswerTexts
                reelsRoutes(data)
                hrOfficeRoutes(data)
                attendanceRoutes(data)
                hrRoutes(data)
                miscRoutes(data)
                val learn = learnRoutes(data)
                courses.learnTest = learn::courseTest
                courses.handedIn = learn::handedIn
                searchRoutes(data)
                libraryRoutes(data)
                paymentRoutes(data)
                esewaRoutes(data)
                sectionCategoryRoutes(data)
                instructorRoutes(data)
                annotationRoutes(data, staffRoutes(data))
            }
        }.start(wait = false)
        server = started
        this.port = runBlocking { started.engine.resolvedConnectors().first().port }
        return this.port
    }

    fun stop() {
        server?.stop(100, 1000)
        server = null
    }

    private class Request(val body: JsonObject, val token: String?)

    /** Runs one rule of [data] and writes its JSON, or its refusal in the app's error shape. */
    private suspend fun ApplicationCall.answer(block: (Request) -> JsonObject) {
        val text = receiveText()
        val reply: Pair<HttpStatusCode, JsonObject> = try {
            val body = if (text.isBlank()) JsonObject(emptyMap()) else {
                runCatching { Json.parseToJsonElement(text) as JsonObject }.getOrNull()
                    ?: throw StubError(400, "Bad request", "The request body is not a JSON object.")
            }
            val token = request.headers[HttpHeaders.Authorization]
                ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
                ?.substring(7)?.trim()
            HttpStatusCode.OK to block(Request(body, token))
        } catch (e: StubError) {
            HttpStatusCode.fromValue(e.status) to data.errorBody(e.title, e.message ?: "")
        }
        println("[stub] ${request.local.method.value} ${request.local.uri} -> ${reply.first.value}")
        respondText(reply.second.toString(), ContentType.Application.Json, reply.first)
    }

    companion object {
        const val DEFAULT_PORT = 8089

        /** stubs/seed.json: from STUB_SEED if set, else looked for from the working folder upwards. */
        fun seedFile(): File {
            System.getProperty("stub.seed")?.let { return File(it) }
            System.getenv("STUB_SEED")?.let { return File(it) }
            var dir: File? = File("").absoluteFile
            while (dir != null) {
                val candidate = File(dir, "stubs/seed.json")
                if (candidate.isFile) return candidate
                dir = dir.parentFile
            }
            error("stubs/seed.json not found; set STUB_SEED")
        }

        fun loadSeed(file: File = seedFile()): JsonObject = Json.parseToJsonElement(file.readText()) as JsonObject

        /** Starts a stand-in with fresh seed data; the clock can be moved by tests. */
        fun start(port: Int = 0, clock: () -> Long = System::currentTimeMillis): BackendStub =
            BackendStub(StubData(loadSeed(), clock)).also { it.start(port) }
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull()
        ?: System.getenv("STUB_PORT")?.toIntOrNull()
        ?: BackendStub.DEFAULT_PORT
    val stub = BackendStub.start(port)
    println("Backend stand-in listening on http://127.0.0.1:${stub.port} (seed ${BackendStub.seedFile()})")
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    Thread.currentThread().join()
}
