// Stands in for the app's hosted backend server: one HTTP server on 127.0.0.1 (okhttp3 MockWebServer with a
// Dispatcher) that answers the REST paths the app calls under api/..., the raw lesson-image and pinyin-audio GETs,
// and the ws/conversation WebSocket, all from in-memory state. Routes live in Accounts.kt, Progress.kt,
// Learning.kt and Tutor.kt; state in Store.kt.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** A JSON object from pairs; values go through Gson (lists, maps, numbers, JsonElements). */
fun obj(vararg p: Pair<String, Any?>): JsonObject = JsonObject().apply { p.forEach { (k, v) -> add(k, tree(v)) } }
fun tree(v: Any?): JsonElement = when (v) { null -> JsonNull.INSTANCE; is JsonElement -> v; else -> gson.toJsonTree(v) }
fun JsonObject.str(vararg keys: String): String? =
    keys.firstNotNullOfOrNull { k -> get(k)?.takeIf { it.isJsonPrimitive }?.asString }
fun JsonObject.int(key: String, def: Int = 0): Int = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt() ?: def
fun JsonObject.bool(key: String): Boolean = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
fun JsonObject.arr(key: String): JsonArray = get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
fun JsonElement.o(): JsonObject = asJsonObject
fun status(message: String, vararg extra: Pair<String, Any?>) = obj("status" to "ok", "message" to message, *extra)

private val random = SecureRandom()
fun randomToken(bytes: Int = 24): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

/** An answer other than 200 JSON: thrown (HttpError) for failures, returned (Reply) for bytes. */
class HttpError(val code: Int, message: String, val extra: JsonObject? = null) : RuntimeException(message)
class Reply(val bytes: ByteArray, val type: String)

/** One request as a handler sees it. */
class Call(val backend: Backend, val req: RecordedRequest, val params: Map<String, String>, val caller: User?) {
    val url: HttpUrl = req.requestUrl!!
    val text: String = req.body.readUtf8()
    val body: JsonObject by lazy { parse()?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject() }
    val array: JsonArray by lazy { parse()?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray() }
    val user: User get() = caller ?: throw HttpError(401, "Not authenticated")
    fun q(name: String): String? = url.queryParameter(name)
    fun p(name: String): String = params.getValue(name)
    fun form(name: String): String? = text.split('&').map { it.split('=', limit = 2) }
        .firstOrNull { URLDecoder.decode(it[0], "UTF-8") == name }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }
    private fun parse(): JsonElement? = try { if (text.isBlank()) null else JsonParser.parseString(text) } catch (_: Exception) {
        throw HttpError(400, "Body is not valid JSON")
    }
}

class Route(val method: String, val parts: List<String>, val open: Boolean, val handler: Call.() -> Any?)

/**
 * The stand-in backend. Settings come from the constructor or from the system properties
 * stubs.adminEmail, stubs.adminPassword (random when unset; read it back from [adminPassword]),
 * stubs.googleClientId and stubs.dataDir (default "stubs/data", relative to the working directory).
 */
class Backend(
    val adminEmail: String = System.getProperty("stubs.adminEmail") ?: "admin@ailingo.test",
    val adminPassword: String = System.getProperty("stubs.adminPassword") ?: randomToken(8),
    val googleClientId: String = System.getProperty("stubs.googleClientId") ?: "stand-in-client-id.apps.googleusercontent.com",
    dataDir: String = System.getProperty("stubs.dataDir") ?: "stubs/data",
) {
    val data = Data(File(dataDir))
    val store = Store(this)
    /** The open ws/conversation sockets. */
    val tutorSockets = java.util.concurrent.CopyOnWriteArrayList<TutorSocket>()
    private val routes = mutableListOf<Route>()
    private val server = MockWebServer()
    var baseUrl: String = ""
        private set

    init {
        accountRoutes(); progressRoutes(); learningRoutes(); tutorRoutes()
        store.createAdmin(adminEmail, adminPassword)
    }

    fun get(path: String, open: Boolean = false, h: Call.() -> Any?) = add("GET", path, open, h)
    fun post(path: String, open: Boolean = false, h: Call.() -> Any?) = add("POST", path, open, h)
    fun put(path: String, h: Call.() -> Any?) = add("PUT", path, false, h)
    fun delete(path: String, h: Call.() -> Any?) = add("DELETE", path, false, h)
    private fun add(method: String, path: String, open: Boolean, h: Call.() -> Any?) {
        routes += Route(method, path.split('/').filter { it.isNotEmpty() }, open, h)
    }

    fun start(port: Int = 0): Backend {
        System.setProperty("java.awt.headless", "true")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        baseUrl = "http://127.0.0.1:${server.port}/"
        return this
    }

    fun shutdown() = try { server.shutdown() } catch (_: java.io.IOException) {} // an open WebSocket may outlive the wait

    private fun handle(request: RecordedRequest): MockResponse {
        server.takeRequest(0, TimeUnit.MILLISECONDS) // the server keeps a copy of every request; drop it
        val url = request.requestUrl ?: return json(400, obj("detail" to "Bad request"))
        val segs = url.pathSegments.filter { it.isNotEmpty() }
        if (segs == listOf("ws", "conversation")) return MockResponse().withWebSocketUpgrade(TutorSocket(this))
        val matches = routes.mapNotNull { r -> match(r, segs)?.let { r to it } }
        if (matches.isEmpty()) return json(404, obj("detail" to "Not Found"))
        val (route, params) = matches.filter { it.first.method == request.method }
            .minByOrNull { it.second.size } ?: return json(405, obj("detail" to "Method Not Allowed"))
        return try {
            synchronized(store) {
                val auth = request.getHeader("Authorization")
                val caller = auth?.removePrefix("Bearer ")?.trim()?.let { store.userByToken(it) }
                if (!route.open && caller == null) {
                    throw HttpError(401, if (auth == null) "Not authenticated" else "Invalid or expired token")
                }
                if (!route.open && caller?.emailVerified == false) throw HttpError(403, "Email not verified") // resend-verification is open
                when (val result = Call(this, request, params, caller).(route.handler)()) {
                    is Reply -> MockResponse().setHeader("Content-Type", result.type).setBody(Buffer().write(result.bytes))
                    else -> json(200, tree(result))
                }
            }
        } catch (e: HttpError) {
            json(e.code, obj("detail" to e.message, "message" to e.message).apply { e.extra?.entrySet()?.forEach { add(it.key, it.value) } })
        } catch (e: Exception) {
            json(500, obj("detail" to "Internal error: $e"))
        }
    }

    private fun match(r: Route, segs: List<String>): Map<String, String>? {
        if (r.parts.size != segs.size) return null
        val params = HashMap<String, String>()
        for ((i, part) in r.parts.withIndex()) {
            if (part.startsWith("{")) params[part.trim('{', '}')] = segs[i] else if (part != segs[i]) return null
        }
        return params
    }

    private fun json(code: Int, body: JsonElement) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
}

/** Starts the stand-in on args[0] (default 8080) and blocks. */
fun main(args: Array<String>) {
    val backend = Backend().start(args.getOrNull(0)?.toInt() ?: 8080)
    println("Stand-in backend at ${backend.baseUrl}  (admin: ${backend.adminEmail} / ${backend.adminPassword})")
    Thread.currentThread().join()
}
