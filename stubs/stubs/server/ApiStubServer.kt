// Stand-in for the app's API server (agreements, SMS login, feedback): a small working HTTP server
// on loopback, for the tests and the start command. The app reaches it when the system property
// aesthetics.api.url holds its url.
// It keeps every request it receives and gives each client a persistent session cookie.
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class ApiStubServer(port: Int = 0) {

    /** One request as the server received it. */
    data class Received(val path: String, val cookie: String?, val body: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = Gson()

    val received = CopyOnWriteArrayList<Received>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** The log_id of the next AI effect answered; counts up from the clock's milliseconds at start. */
    @Volatile
    var nextLogId = System.currentTimeMillis()

    /** The last login code sent to each phone number: the stand-in's phones. */
    val sentCodes = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** The feedback it has received, as JSON. */
    val feedback = CopyOnWriteArrayList<String>()

    /** The agreements it lists: protocol type to page name. */
    val agreements = linkedMapOf(1 to "privacy", 2 to "user", 7 to "sdk_list", 8 to "detailed_list")

    init {
        json("/api/agreements") {
            ok(agreements.map { (type, name) -> mapOf("protocolType" to type, "protocolUrl" to "${url}agreements/$name.html") })
        }
        route("/agreements/") { exchange, _ ->
            val name = exchange.requestURI.path.substringAfterLast('/').removeSuffix(".html")
            200 to "<html><body><h1>$name agreement</h1></body></html>"
        }
        json("/api/sms") { body ->
            val phone = gson.fromJson(body, Map::class.java)["phone"].toString()
            sentCodes[phone] = (100000..999999).random().toString()
            ok(mapOf("phone" to phone))
        }
        json("/api/login") { body ->
            val request = gson.fromJson(body, Map::class.java)
            val phone = request["phone"].toString()
            if (sentCodes[phone] != null && sentCodes[phone] == request["code"]?.toString()) {
                sentCodes.remove(phone)
                ok(mapOf("token" to UUID.randomUUID().toString(), "phone" to phone))
            } else {
                mapOf("code" to 400, "message" to "验证码错误", "data" to null)
            }
        }
        json("/api/feedback") { body ->
            feedback.add(body)
            ok(null, "感谢您的反馈，我们会尽快处理")
        }
        installEffects()
    }

    fun start(): ApiStubServer {
        server.executor = Executors.newCachedThreadPool()
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** The envelope the app's API answers in. */
    fun ok(data: Any?, message: String = "ok") = mapOf("code" to 200, "message" to message, "data" to data)

    /** Serves [path] with [answer]'s object as JSON; a thrown exception answers 500. */
    fun json(path: String, answer: (body: String) -> Any) = route(path) { _, body ->
        200 to gson.toJson(answer(body))
    }

    fun route(path: String, handle: (HttpExchange, String) -> Pair<Int, String>) {
        server.createContext(path) { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val cookie = exchange.requestHeaders.getFirst("Cookie")
            received.add(Received(exchange.requestURI.path, cookie, body))
            if (cookie == null || !cookie.contains("sid=")) {
                exchange.responseHeaders.add("Set-Cookie", "sid=${UUID.randomUUID()}; Max-Age=2592000; Path=/")
            }
            val (status, text) = try {
                handle(exchange, body)
            } catch (e: Exception) {
                500 to (e.message ?: "error")
            }
            val bytes = text.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type",
                if (text.startsWith("<html")) "text/html; charset=utf-8" else "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}
