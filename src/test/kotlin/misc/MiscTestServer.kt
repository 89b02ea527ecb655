/*
 * Serves the misc routes over one StubData on an embedded Netty server and signs a user in by
 * calling StubData.login directly. It stores the returned token and expiry in FileStorage and
 * builds the app's primary client for the server's address. The constructor's order matters: the
 * data comes before the routes that read it, the server is started before its port is read, and
 * storage is set up before the session keys are written. stop closes the client before the server.
 */
package misc

import com.selvario.session.UserSession
import io.ktor.client.HttpClient
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import network.createPrimaryClient
import storage.FileStorage
import stubs.BackendStub
import stubs.StubData
import stubs.miscRoutes
import java.io.File

/**
 * The stand-in's data with the profile-side endpoints (stubs/src/stubs/MiscStub.kt) served on a
 * free loopback port, a signed-in session kept in [dir], and the app's client pointed at it.
 */
class MiscTestServer(dir: File, phone: String = "9800000001", password: String = "asha@1234") {
    val data: StubData = StubData(BackendStub.loadSeed())
    private val server: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration> =
        embeddedServer(Netty, port = 0, host = "127.0.0.1") { routing { miscRoutes(data) } }.start(wait = false)
    /**
     * Port 0 leaves the choice to the OS, so the real port is only known after start and is read
     * from the first resolved connector.
     */
    val port: Int = runBlocking { server.engine.resolvedConnectors().first().port }
    val session = UserSession()
    val client: HttpClient

    init {
        FileStorage.init("misc-test", dir)
        val auth = data.login(buildJsonObject { put("phone", phone); put("password", password) })
        FileStorage.putString(UserSession.KEY_TOKEN, (auth["token"] as JsonPrimitive).contentOrNull!!)
        FileStorage.putString(UserSession.KEY_EXPIRES_AT, (auth["expiresAt"] as JsonPrimitive).content)
        client = createPrimaryClient(session, "http://127.0.0.1:$port")
    }

    fun stop() {
        client.close()
        server.stop(100, 1000)
    }
}
